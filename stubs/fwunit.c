/*
 * Stand-in for the unit's native Firewire library, which can't be had here. It keeps the unit's
 * state in the plain text file named by the environment variable FW_UNIT, one line per value: a
 * name, then whole numbers separated by spaces. The file is read afresh on every call; with no
 * file (or FW_UNIT unset) no unit is plugged in and every call returns -29.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NO_UNIT -29
#define SEPARATORS " \t\r\n"

/* Reads up to max numbers of the line called name; returns their count, -1 where that line is
   missing, NO_UNIT where there is no unit file. */
static int unit_read(const char *name, jint *values, int max) {
    const char *path = getenv("FW_UNIT");
    FILE *file = path ? fopen(path, "r") : NULL;
    char line[512];
    int count = -1;
    if (!file)
        return NO_UNIT;
    while (count < 0 && fgets(line, sizeof line, file)) {
        char *word = strtok(line, SEPARATORS);
        if (!word || strcmp(word, name))
            continue;
        count = 0;
        while (count < max && (word = strtok(NULL, SEPARATORS)))
            values[count++] = atoi(word);
    }
    fclose(file);
    return count;
}

/* Copies the line called name into the array: 0, or -1 (array left as it was), or NO_UNIT. */
static jint unit_copy(JNIEnv *env, jintArray array, const char *name) {
    jint values[64];
    jsize length = (*env)->GetArrayLength(env, array);
    int count = unit_read(name, values, length < 64 ? length : 64);
    if (count < 0)
        return count;
    (*env)->SetIntArrayRegion(env, array, 0, count, values);
    return 0;
}

/* Rewrites the line called name as that name and text, keeping the other lines. */
static jint unit_write(const char *name, const char *text) {
    const char *path = getenv("FW_UNIT");
    FILE *file = path ? fopen(path, "r") : NULL;
    char kept[8192] = "", line[512];
    size_t length = strlen(name);
    if (!file)
        return NO_UNIT;
    while (fgets(line, sizeof line, file)) {
        if (strncmp(line, name, length) == 0 && strchr(SEPARATORS, line[length]))
            continue;
        strncat(kept, line, sizeof kept - strlen(kept) - 2);
        if (kept[strlen(kept) - 1] != '\n')
            strcat(kept, "\n");
    }
    fclose(file);
    file = fopen(path, "w");
    if (!file)
        return NO_UNIT;
    fprintf(file, "%s%s %s\n", kept, name, text);
    fclose(file);
    return 0;
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwGetDeviceInterfaceAndVersion(JNIEnv *env, jobject self, jintArray versions) {
    jint status = 0;
    if (unit_read("status", &status, 1) == NO_UNIT)
        return NO_UNIT;
    unit_copy(env, versions, "versions");
    return status;
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwGetNewVersions(JNIEnv *env, jobject self, jintArray versions) {
    return unit_copy(env, versions, "newversions");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSendControllerStatus(JNIEnv *env, jobject self, jintArray index) {
    return unit_copy(env, index, "controller");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSendTcOffsetStatus(JNIEnv *env, jobject self, jintArray index) {
    return unit_copy(env, index, "tcoffset");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSendCorrectionStatus(JNIEnv *env, jobject self, jintArray index) {
    return unit_copy(env, index, "correction");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSetCorrection(JNIEnv *env, jobject self, jint correction) {
    char text[16];
    snprintf(text, sizeof text, "%d", (int) correction);
    return unit_write("correction", text);
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSendTcSrcHdvStatus(JNIEnv *env, jobject self, jintArray index) {
    return unit_copy(env, index, "tcsrc");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSendSwitchStatus(JNIEnv *env, jobject self, jintArray index) {
    return unit_copy(env, index, "switches");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwSendSdFormatStatus(JNIEnv *env, jobject self, jintArray index) {
    return unit_copy(env, index, "sdformat");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwGetControlValues(JNIEnv *env, jobject self, jintArray values) {
    return unit_copy(env, values, "controls");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwRestoreDefaults(JNIEnv *env, jobject self, jboolean reset, jint mode) {
    return unit_write("controls", "0 0 0 0 0 0 0 0 0 0 0");
}

JNIEXPORT jint JNICALL Java_HdConnectLeController_fwResetDevice(JNIEnv *env, jobject self) {
    return unit_read("status", NULL, 0) == NO_UNIT ? NO_UNIT : 0;
}

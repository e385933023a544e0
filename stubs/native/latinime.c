/*
 * Stand-in for the native suggestion engine that can't be had here: the JNI library behind the
 * natives of com.android.inputmethod.latin.BinaryDictionary, DicTraverseSession and HinglishModel
 * (loaded as "latinime"). Written from the Java callers only.
 *
 * A dictionary is a plain UTF-8 text file of its own format:
 *   #dict <format version>      first line
 *   #<key>=<value>              header attributes
 *   <word> <frequency>          a word, frequency 0..255
 *   <word> <word> <frequency>   a word pair: the second word after the first ("<s>" = sentence start)
 * Suggestions are the words that start with the typed code points and those one edit away,
 * ranked by frequency; with nothing typed, the words learned after the previous word.
 * Migration, garbage collection and gesture input do the plain thing (copy, nothing, no result).
 * HinglishModel's word model predicts from a vocabulary (see its part below).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wctype.h>

#define MAX_WORD_LENGTH 48
#define MAX_RESULTS 18
#define MAX_ENTRIES 100000
#define MAX_PROBABILITY 255
#define NOT_A_PROBABILITY (-1)
#define SCORE_PER_FREQUENCY 1000
#define KIND_CORRECTION 1
#define KIND_COMPLETION 2
#define KIND_PREDICTION 8

typedef struct { int cps[MAX_WORD_LENGTH]; int len; } Word;
typedef struct { Word word; int prob; int timestamp; int notAWord; int offensive; } Unigram;
typedef struct { Word prev; Word word; int prob; int timestamp; } Ngram;
typedef struct { char *key; char *value; } Attribute;

typedef struct {
    int version;
    Attribute *attrs;
    int attrCount;
    Unigram *unigrams;
    int unigramCount, unigramCapacity;
    Ngram *ngrams;
    int ngramCount, ngramCapacity;
} Dict;

typedef struct { Dict *dict; } Session;

static const Word BOS_WORD = { { '<', 's', '>' }, 3 };

/* ---------- words ---------- */

static int lower(int c) {
    if (c < 128) return (c >= 'A' && c <= 'Z') ? c + 32 : c;
    return (int) towlower((wint_t) c);
}

static int words_equal(const Word *a, const Word *b) {
    return a->len == b->len && memcmp(a->cps, b->cps, a->len * sizeof(int)) == 0;
}

static int equal_ignore_case(const int *a, const int *b, int len) {
    for (int i = 0; i < len; i++) {
        if (lower(a[i]) != lower(b[i])) return 0;
    }
    return 1;
}

/* True when b is a (case-insensitive) deletion, insertion, substitution or swap of two
 * neighbours away from a. */
static int one_edit_away(const int *a, int la, const int *b, int lb) {
    if (la - lb > 1 || lb - la > 1) return 0;
    int i = 0;
    while (i < la && i < lb && lower(a[i]) == lower(b[i])) i++;
    if (la == lb) {
        if (i == la) return 0;
        if (equal_ignore_case(a + i + 1, b + i + 1, la - i - 1)) return 1;
        return i + 1 < la && lower(a[i]) == lower(b[i + 1]) && lower(a[i + 1]) == lower(b[i])
                && equal_ignore_case(a + i + 2, b + i + 2, la - i - 2);
    }
    if (la + 1 == lb) return equal_ignore_case(a + i, b + i + 1, la - i);
    return equal_ignore_case(a + i + 1, b + i, lb - i);
}

static int edit_distance(const int *a, int la, const int *b, int lb) {
    int *row = malloc((lb + 1) * sizeof(int));
    for (int j = 0; j <= lb; j++) row[j] = j;
    for (int i = 1; i <= la; i++) {
        int diagonal = row[0];
        row[0] = i;
        for (int j = 1; j <= lb; j++) {
            int above = row[j];
            int best = diagonal + (lower(a[i - 1]) == lower(b[j - 1]) ? 0 : 1);
            if (above + 1 < best) best = above + 1;
            if (row[j - 1] + 1 < best) best = row[j - 1] + 1;
            row[j] = best;
            diagonal = above;
        }
    }
    int result = row[lb];
    free(row);
    return result;
}

/* Reads a code point array (up to its first 0) into a word; false for null, empty or too long. */
static int read_word(JNIEnv *env, jintArray array, Word *out) {
    out->len = 0;
    if (array == NULL) return 0;
    jsize length = (*env)->GetArrayLength(env, array);
    jint buffer[MAX_WORD_LENGTH + 1];
    if (length > MAX_WORD_LENGTH + 1) length = MAX_WORD_LENGTH + 1;
    (*env)->GetIntArrayRegion(env, array, 0, length, buffer);
    int len = 0;
    while (len < length && buffer[len] > 0) len++;
    if (len == 0 || len > MAX_WORD_LENGTH) return 0;
    for (int i = 0; i < len; i++) {
        /* a space would split the word in the file */
        if (buffer[i] == ' ' || buffer[i] == '\t' || buffer[i] == '\n' || buffer[i] == '\r') return 0;
        out->cps[i] = buffer[i];
    }
    out->len = len;
    return 1;
}

/* The word just before the current one: entry 0 of the n-gram context arrays. */
static int read_prev_word(JNIEnv *env, jobjectArray arrays, jbooleanArray isBeginningOfSentence,
        int count, Word *out) {
    out->len = 0;
    if (arrays == NULL || count < 1 || (*env)->GetArrayLength(env, arrays) < 1) return 0;
    if (isBeginningOfSentence != NULL && (*env)->GetArrayLength(env, isBeginningOfSentence) > 0) {
        jboolean bos = JNI_FALSE;
        (*env)->GetBooleanArrayRegion(env, isBeginningOfSentence, 0, 1, &bos);
        if (bos) {
            *out = BOS_WORD;
            return 1;
        }
    }
    jintArray first = (jintArray) (*env)->GetObjectArrayElement(env, arrays, 0);
    int ok = read_word(env, first, out);
    if (first != NULL) (*env)->DeleteLocalRef(env, first);
    return ok;
}

static jintArray new_int_array(JNIEnv *env, const int *values, int len) {
    jintArray array = (*env)->NewIntArray(env, len);
    if (len > 0) (*env)->SetIntArrayRegion(env, array, 0, len, values);
    return array;
}

static void set_int(JNIEnv *env, jintArray array, int index, int value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > index) {
        (*env)->SetIntArrayRegion(env, array, index, 1, &value);
    }
}

/* ---------- UTF-8 ---------- */

static int utf8_decode(const char *s, int n, int *out, int max) {
    int count = 0;
    for (int i = 0; i < n && count < max;) {
        unsigned char c = (unsigned char) s[i];
        int cp, extra;
        if (c < 0x80) { cp = c; extra = 0; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; extra = 1; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; extra = 2; }
        else { cp = c & 0x07; extra = 3; }
        i++;
        for (int k = 0; k < extra && i < n; k++, i++) cp = (cp << 6) | (s[i] & 0x3F);
        out[count++] = cp;
    }
    return count;
}

static void utf8_write(FILE *f, const Word *w) {
    for (int i = 0; i < w->len; i++) {
        int c = w->cps[i];
        if (c < 0x80) {
            fputc(c, f);
        } else if (c < 0x800) {
            fputc(0xC0 | (c >> 6), f); fputc(0x80 | (c & 0x3F), f);
        } else if (c < 0x10000) {
            fputc(0xE0 | (c >> 12), f); fputc(0x80 | ((c >> 6) & 0x3F), f);
            fputc(0x80 | (c & 0x3F), f);
        } else {
            fputc(0xF0 | (c >> 18), f); fputc(0x80 | ((c >> 12) & 0x3F), f);
            fputc(0x80 | ((c >> 6) & 0x3F), f); fputc(0x80 | (c & 0x3F), f);
        }
    }
}

/* ---------- the dictionary ---------- */

static Dict *dict_new(int version) {
    Dict *d = calloc(1, sizeof(Dict));
    d->version = version;
    return d;
}

static void dict_free(Dict *d) {
    if (d == NULL) return;
    for (int i = 0; i < d->attrCount; i++) {
        free(d->attrs[i].key);
        free(d->attrs[i].value);
    }
    free(d->attrs);
    free(d->unigrams);
    free(d->ngrams);
    free(d);
}

static void dict_set_attribute(Dict *d, const char *key, int keyLen, const char *value) {
    d->attrs = realloc(d->attrs, (d->attrCount + 1) * sizeof(Attribute));
    d->attrs[d->attrCount].key = strndup(key, keyLen);
    d->attrs[d->attrCount].value = strdup(value);
    d->attrCount++;
}

static Unigram *find_unigram(Dict *d, const Word *w) {
    for (int i = 0; i < d->unigramCount; i++) {
        if (words_equal(&d->unigrams[i].word, w)) return &d->unigrams[i];
    }
    return NULL;
}

static Ngram *find_ngram(Dict *d, const Word *prev, const Word *w) {
    for (int i = 0; i < d->ngramCount; i++) {
        if (words_equal(&d->ngrams[i].prev, prev) && words_equal(&d->ngrams[i].word, w)) {
            return &d->ngrams[i];
        }
    }
    return NULL;
}

static int clamp_probability(int p) {
    return p < 0 ? 0 : (p > MAX_PROBABILITY ? MAX_PROBABILITY : p);
}

static Unigram *put_unigram(Dict *d, const Word *w, int prob, int timestamp) {
    Unigram *u = find_unigram(d, w);
    if (u == NULL) {
        if (d->unigramCount >= MAX_ENTRIES) return NULL;
        if (d->unigramCount == d->unigramCapacity) {
            d->unigramCapacity = d->unigramCapacity ? d->unigramCapacity * 2 : 256;
            d->unigrams = realloc(d->unigrams, d->unigramCapacity * sizeof(Unigram));
        }
        u = &d->unigrams[d->unigramCount++];
        memset(u, 0, sizeof(Unigram));
        u->word = *w;
    }
    u->prob = clamp_probability(prob);
    u->timestamp = timestamp;
    return u;
}

static Ngram *put_ngram(Dict *d, const Word *prev, const Word *w, int prob, int timestamp) {
    Ngram *n = find_ngram(d, prev, w);
    if (n == NULL) {
        if (d->ngramCount >= MAX_ENTRIES) return NULL;
        if (d->ngramCount == d->ngramCapacity) {
            d->ngramCapacity = d->ngramCapacity ? d->ngramCapacity * 2 : 256;
            d->ngrams = realloc(d->ngrams, d->ngramCapacity * sizeof(Ngram));
        }
        n = &d->ngrams[d->ngramCount++];
        n->prev = *prev;
        n->word = *w;
    }
    n->prob = clamp_probability(prob);
    n->timestamp = timestamp;
    return n;
}

static int remove_unigram(Dict *d, const Word *w) {
    Unigram *u = find_unigram(d, w);
    if (u == NULL) return 0;
    *u = d->unigrams[--d->unigramCount];
    return 1;
}

static int remove_ngram(Dict *d, const Word *prev, const Word *w) {
    Ngram *n = find_ngram(d, prev, w);
    if (n == NULL) return 0;
    *n = d->ngrams[--d->ngramCount];
    return 1;
}

/* Splits one line into at most 3 space separated tokens; returns the count, -1 when more. */
static int split_tokens(char *line, char **tokens) {
    int count = 0;
    char *save = NULL;
    for (char *t = strtok_r(line, " \t", &save); t != NULL; t = strtok_r(NULL, " \t", &save)) {
        if (count == 3) return -1;
        tokens[count++] = t;
    }
    return count;
}

static int token_to_word(const char *token, Word *w) {
    int cps[MAX_WORD_LENGTH + 1];
    w->len = utf8_decode(token, (int) strlen(token), cps, MAX_WORD_LENGTH + 1);
    if (w->len == 0 || w->len > MAX_WORD_LENGTH) return 0;
    memcpy(w->cps, cps, w->len * sizeof(int));
    return 1;
}

/* Reads the dictionary from bytes [offset, offset + length) of the file; NULL when it is not one. */
static Dict *dict_read(const char *path, long offset, long length) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    if (length <= 0) {
        fseek(f, 0, SEEK_END);
        length = ftell(f) - offset;
    }
    char *text = malloc(length + 1);
    size_t read = (length > 0 && fseek(f, offset, SEEK_SET) == 0) ? fread(text, 1, length, f) : 0;
    fclose(f);
    text[read] = 0;
    if (strncmp(text, "#dict ", 6) != 0) {
        free(text);
        return NULL;
    }
    Dict *d = dict_new(atoi(text + 6));
    char *save = NULL;
    strtok_r(text, "\r\n", &save);
    for (char *line = strtok_r(NULL, "\r\n", &save); line != NULL; line = strtok_r(NULL, "\r\n", &save)) {
        if (line[0] == '#') {
            char *eq = strchr(line, '=');
            if (eq != NULL) dict_set_attribute(d, line + 1, (int) (eq - line - 1), eq + 1);
            continue;
        }
        char *tokens[3];
        int count = split_tokens(line, tokens);
        Word first, second;
        if (count == 2 && token_to_word(tokens[0], &first)) {
            put_unigram(d, &first, atoi(tokens[1]), 0);
        } else if (count == 3 && token_to_word(tokens[0], &first) && token_to_word(tokens[1], &second)) {
            put_ngram(d, &first, &second, atoi(tokens[2]), 0);
        }
    }
    free(text);
    return d;
}

static int dict_write(const Dict *d, const char *path, int version) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return 0;
    fprintf(f, "#dict %d\n", version);
    for (int i = 0; i < d->attrCount; i++) fprintf(f, "#%s=%s\n", d->attrs[i].key, d->attrs[i].value);
    for (int i = 0; i < d->unigramCount; i++) {
        utf8_write(f, &d->unigrams[i].word);
        fprintf(f, " %d\n", d->unigrams[i].prob);
    }
    for (int i = 0; i < d->ngramCount; i++) {
        utf8_write(f, &d->ngrams[i].prev);
        fputc(' ', f);
        utf8_write(f, &d->ngrams[i].word);
        fprintf(f, " %d\n", d->ngrams[i].prob);
    }
    return fclose(f) == 0;
}

static void set_attributes(JNIEnv *env, Dict *d, jobjectArray keys, jobjectArray values) {
    int count = keys == NULL || values == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    for (int i = 0; i < count; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (key != NULL && value != NULL) {
            const char *k = (*env)->GetStringUTFChars(env, key, NULL);
            const char *v = (*env)->GetStringUTFChars(env, value, NULL);
            dict_set_attribute(d, k, (int) strlen(k), v);
            (*env)->ReleaseStringUTFChars(env, key, k);
            (*env)->ReleaseStringUTFChars(env, value, v);
        }
    }
}

/* ---------- suggestions ---------- */

typedef struct { const Word *word; int score; int kind; int order; } Candidate;

static int compare_candidates(const void *a, const void *b) {
    const Candidate *x = a, *y = b;
    if (x->score != y->score) return y->score > x->score ? 1 : -1;
    return x->order - y->order;
}

/* Fills the output arrays as BinaryDictionary reads them: word j at j * 48, ending at the first 0.
 * Returns the number of words written. */
static int suggest(Dict *d, const jint *input, int inputSize, const Word *prev,
        jint *outCodes, jint *outScores, jint *outSpaces, jint *outTypes, int maxOut) {
    int total = inputSize == 0 ? d->ngramCount : d->unigramCount;
    if (maxOut <= 0 || total == 0 || inputSize > MAX_WORD_LENGTH) return 0;
    for (int i = 0; i < inputSize; i++) {
        /* gesture input comes without codes */
        if (input[i] <= 0) return 0;
    }
    Candidate *candidates = malloc(total * sizeof(Candidate));
    int count = 0;
    if (inputSize == 0) {
        /* nothing typed: predict the words learned after the previous word */
        for (int i = 0; prev != NULL && i < d->ngramCount; i++) {
            const Ngram *n = &d->ngrams[i];
            if (n->prev.len == prev->len && equal_ignore_case(n->prev.cps, prev->cps, prev->len)) {
                Candidate c = { &n->word, n->prob * SCORE_PER_FREQUENCY, KIND_PREDICTION, i };
                candidates[count++] = c;
            }
        }
    } else {
        for (int i = 0; i < d->unigramCount; i++) {
            const Unigram *u = &d->unigrams[i];
            if (u->notAWord) continue;
            int kind;
            int prob = u->prob;
            if (u->word.len >= inputSize && equal_ignore_case(u->word.cps, input, inputSize)) {
                kind = KIND_COMPLETION;
            } else if (one_edit_away(input, inputSize, u->word.cps, u->word.len)) {
                kind = KIND_CORRECTION;
            } else {
                continue;
            }
            if (prev != NULL) {
                const Ngram *n = find_ngram(d, prev, &u->word);
                if (n != NULL && n->prob > prob) prob = n->prob;
            }
            /* a correction ranks under a completion of more than half its frequency */
            int score = prob * SCORE_PER_FREQUENCY / (kind == KIND_CORRECTION ? 2 : 1);
            Candidate c = { &u->word, score, kind, i };
            candidates[count++] = c;
        }
    }
    qsort(candidates, count, sizeof(Candidate), compare_candidates);
    if (count > maxOut) count = maxOut;
    for (int j = 0; j < count; j++) {
        const Word *w = candidates[j].word;
        memcpy(outCodes + j * MAX_WORD_LENGTH, w->cps, w->len * sizeof(jint));
        if (w->len < MAX_WORD_LENGTH) outCodes[j * MAX_WORD_LENGTH + w->len] = 0;
        outScores[j] = candidates[j].score;
        outSpaces[j] = 0;
        outTypes[j] = candidates[j].kind;
    }
    free(candidates);
    return count;
}

/* Runs suggest() on the Java arrays; returns the count written. */
static int suggest_into(JNIEnv *env, Dict *d, jintArray inputCodePoints, jint inputSize,
        const Word *prev, jintArray outputCodePoints, jintArray outputScores, jintArray spaceIndices,
        jintArray outputTypes, jintArray outputAutoCommitFirstWordConfidence) {
    if (d == NULL || inputCodePoints == NULL || outputCodePoints == NULL) return 0;
    int maxOut = (*env)->GetArrayLength(env, outputCodePoints) / MAX_WORD_LENGTH;
    jsize scoresLength = (*env)->GetArrayLength(env, outputScores);
    jsize spacesLength = (*env)->GetArrayLength(env, spaceIndices);
    jsize typesLength = (*env)->GetArrayLength(env, outputTypes);
    if (scoresLength < maxOut) maxOut = scoresLength;
    if (spacesLength < maxOut) maxOut = spacesLength;
    if (typesLength < maxOut) maxOut = typesLength;
    if (maxOut > MAX_RESULTS) maxOut = MAX_RESULTS;
    jsize inputLength = (*env)->GetArrayLength(env, inputCodePoints);
    if (inputSize < 0) inputSize = 0;
    if (inputSize > inputLength) inputSize = inputLength;
    jint input[MAX_WORD_LENGTH];
    if (inputSize > MAX_WORD_LENGTH) return 0;
    (*env)->GetIntArrayRegion(env, inputCodePoints, 0, inputSize, input);
    jint *codes = (*env)->GetIntArrayElements(env, outputCodePoints, NULL);
    jint scores[MAX_RESULTS], spaces[MAX_RESULTS], types[MAX_RESULTS];
    int count = suggest(d, input, inputSize, prev, codes, scores, spaces, types, maxOut);
    (*env)->ReleaseIntArrayElements(env, outputCodePoints, codes, 0);
    (*env)->SetIntArrayRegion(env, outputScores, 0, count, scores);
    (*env)->SetIntArrayRegion(env, spaceIndices, 0, count, spaces);
    (*env)->SetIntArrayRegion(env, outputTypes, 0, count, types);
    /* never confident enough to commit the first word by itself */
    set_int(env, outputAutoCommitFirstWordConfidence, 0, 0);
    return count;
}

/* ---------- BinaryDictionary ---------- */

#define DICT(handle) ((Dict *) (intptr_t) (handle))
#define BD(name) Java_com_android_inputmethod_latin_BinaryDictionary_##name

static jlong open_dict(JNIEnv *env, jstring sourceDir, jlong offset, jlong size) {
    if (sourceDir == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, sourceDir, NULL);
    Dict *d = dict_read(path, (long) offset, (long) size);
    (*env)->ReleaseStringUTFChars(env, sourceDir, path);
    return (jlong) (intptr_t) d;
}

static jboolean write_dict(JNIEnv *env, jlong dict, jstring filePath, int version) {
    if (dict == 0 || filePath == NULL) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    int ok = dict_write(DICT(dict), path, version);
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL BD(openNative)(JNIEnv *env, jclass clazz, jstring sourceDir,
        jlong dictOffset, jlong dictSize, jboolean isUpdatable) {
    return open_dict(env, sourceDir, dictOffset, dictSize);
}

JNIEXPORT jlong JNICALL BD(openKikaNative)(JNIEnv *env, jclass clazz, jstring sourceDir,
        jlong dictOffset, jlong dictSize, jboolean isUpdatable) {
    return open_dict(env, sourceDir, dictOffset, dictSize);
}

JNIEXPORT void JNICALL BD(closeNative)(JNIEnv *env, jclass clazz, jlong dict) {
    dict_free(DICT(dict));
}

JNIEXPORT void JNICALL BD(closeKikaNative)(JNIEnv *env, jclass clazz, jlong dict) {
    dict_free(DICT(dict));
}

JNIEXPORT jboolean JNICALL BD(isCorruptedKikaNative)(JNIEnv *env, jclass clazz, jlong dict) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL BD(createOnMemoryKikaNative)(JNIEnv *env, jclass clazz, jlong formatVersion,
        jstring locale, jobjectArray keys, jobjectArray values) {
    Dict *d = dict_new((int) formatVersion);
    set_attributes(env, d, keys, values);
    return (jlong) (intptr_t) d;
}

JNIEXPORT jboolean JNICALL BD(createEmptyDictFileNative)(JNIEnv *env, jclass clazz, jstring filePath,
        jlong dictVersion, jobjectArray keys, jobjectArray values) {
    Dict *d = dict_new((int) dictVersion);
    set_attributes(env, d, keys, values);
    jboolean ok = write_dict(env, (jlong) (intptr_t) d, filePath, d->version);
    dict_free(d);
    return ok;
}

JNIEXPORT jint JNICALL BD(getSuggestionsNative)(JNIEnv *env, jclass clazz, jlong dict,
        jlong proximityInfo, jlong traverseSession, jintArray xCoordinates, jintArray yCoordinates,
        jintArray times, jintArray pointerIds, jintArray inputCodePoints, jint inputSize,
        jint commitPoint, jintArray suggestOptions, jintArray prevWordCodePointArray,
        jintArray outputCodePoints, jintArray outputScores, jintArray spaceIndices,
        jintArray outputTypes, jintArray outputAutoCommitFirstWordConfidence) {
    Word prev;
    int hasPrev = read_word(env, prevWordCodePointArray, &prev);
    return suggest_into(env, DICT(dict), inputCodePoints, inputSize, hasPrev ? &prev : NULL,
            outputCodePoints, outputScores, spaceIndices, outputTypes,
            outputAutoCommitFirstWordConfidence);
}

JNIEXPORT void JNICALL BD(getSuggestionsKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jlong proximityInfo, jlong traverseSession, jintArray xCoordinates, jintArray yCoordinates,
        jintArray times, jintArray pointerIds, jintArray inputCodePoints, jint inputSize,
        jintArray suggestOptions, jboolean isGesture, jobjectArray prevWordCodePointArrays,
        jintArray prevWordNodeArrays, jbooleanArray isBeginningOfSentenceArray, jint prevWordCount,
        jintArray outputSuggestionCount, jintArray outputCodePoints, jintArray outputScores,
        jintArray spaceIndices, jintArray outputTypes,
        jintArray outputAutoCommitFirstWordConfidence, jfloatArray inOutLanguageWeight) {
    int count = 0;
    if (!isGesture) {
        Word prev;
        int hasPrev = read_prev_word(env, prevWordCodePointArrays, isBeginningOfSentenceArray,
                prevWordCount, &prev);
        count = suggest_into(env, DICT(dict), inputCodePoints, inputSize, hasPrev ? &prev : NULL,
                outputCodePoints, outputScores, spaceIndices, outputTypes,
                outputAutoCommitFirstWordConfidence);
    }
    /* the language weight goes back as it came */
    set_int(env, outputSuggestionCount, 0, count);
}

JNIEXPORT jint JNICALL BD(getFormatVersionKikaNative)(JNIEnv *env, jclass clazz, jlong dict) {
    return dict == 0 ? 0 : DICT(dict)->version;
}

JNIEXPORT void JNICALL BD(getHeaderInfoKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray headerSize, jintArray formatVersion, jobject attributeKeyList,
        jobject attributeValueList) {
    if (dict == 0) return;
    Dict *d = DICT(dict);
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    int size = snprintf(NULL, 0, "#dict %d\n", d->version);
    for (int i = 0; i < d->attrCount; i++) {
        const char *texts[2] = { d->attrs[i].key, d->attrs[i].value };
        jobject lists[2] = { attributeKeyList, attributeValueList };
        for (int k = 0; k < 2; k++) {
            int len = (int) strlen(texts[k]);
            int *cps = malloc((len + 1) * sizeof(int));
            int count = utf8_decode(texts[k], len, cps, len);
            jintArray array = new_int_array(env, cps, count);
            (*env)->CallBooleanMethod(env, lists[k], add, array);
            (*env)->DeleteLocalRef(env, array);
            free(cps);
        }
        size += (int) (strlen(d->attrs[i].key) + strlen(d->attrs[i].value)) + 3;
    }
    set_int(env, headerSize, 0, size);
    set_int(env, formatVersion, 0, d->version);
}

static jint probability(JNIEnv *env, jlong dict, jintArray word) {
    Word w;
    if (dict == 0 || !read_word(env, word, &w)) return NOT_A_PROBABILITY;
    Unigram *u = find_unigram(DICT(dict), &w);
    return u == NULL || u->notAWord ? NOT_A_PROBABILITY : u->prob;
}

JNIEXPORT jint JNICALL BD(getProbabilityNative)(JNIEnv *env, jclass clazz, jlong dict, jintArray word) {
    return probability(env, dict, word);
}

JNIEXPORT jint JNICALL BD(getProbabilityKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray word) {
    return probability(env, dict, word);
}

JNIEXPORT jint JNICALL BD(getMaxProbabilityOfExactMatchesKikaNative)(JNIEnv *env, jclass clazz,
        jlong dict, jintArray word) {
    Word w;
    if (dict == 0 || !read_word(env, word, &w)) return NOT_A_PROBABILITY;
    Dict *d = DICT(dict);
    int best = NOT_A_PROBABILITY;
    for (int i = 0; i < d->unigramCount; i++) {
        const Unigram *u = &d->unigrams[i];
        if (!u->notAWord && u->word.len == w.len && equal_ignore_case(u->word.cps, w.cps, w.len)
                && u->prob > best) {
            best = u->prob;
        }
    }
    return best;
}

JNIEXPORT jint JNICALL BD(getNgramProbabilityKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jobjectArray prevWordCodePointArrays, jbooleanArray isBeginningOfSentenceArray,
        jintArray word) {
    Word prev, w;
    if (dict == 0 || !read_word(env, word, &w)
            || !read_prev_word(env, prevWordCodePointArrays, isBeginningOfSentenceArray, 1, &prev)) {
        return NOT_A_PROBABILITY;
    }
    Ngram *n = find_ngram(DICT(dict), &prev, &w);
    return n == NULL ? NOT_A_PROBABILITY : n->prob;
}

JNIEXPORT jint JNICALL BD(getBigramProbabilityNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray word0, jintArray word1) {
    Word prev, w;
    if (dict == 0 || !read_word(env, word0, &prev) || !read_word(env, word1, &w)) {
        return NOT_A_PROBABILITY;
    }
    Ngram *n = find_ngram(DICT(dict), &prev, &w);
    return n == NULL ? NOT_A_PROBABILITY : n->prob;
}

JNIEXPORT jint JNICALL BD(calculateProbabilityNative)(JNIEnv *env, jclass clazz, jlong dict,
        jint unigramProbability, jint bigramProbability) {
    return bigramProbability == NOT_A_PROBABILITY ? unigramProbability : bigramProbability;
}

static jstring property(JNIEnv *env, jlong dict, jstring query) {
    char value[32] = "";
    if (dict != 0 && query != NULL) {
        Dict *d = DICT(dict);
        const char *q = (*env)->GetStringUTFChars(env, query, NULL);
        if (strcmp(q, "UNIGRAM_COUNT") == 0) snprintf(value, sizeof(value), "%d", d->unigramCount);
        else if (strcmp(q, "BIGRAM_COUNT") == 0) snprintf(value, sizeof(value), "%d", d->ngramCount);
        else if (strcmp(q, "MAX_UNIGRAM_COUNT") == 0 || strcmp(q, "MAX_BIGRAM_COUNT") == 0) {
            snprintf(value, sizeof(value), "%d", MAX_ENTRIES);
        }
        (*env)->ReleaseStringUTFChars(env, query, q);
    }
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL BD(getPropertyNative)(JNIEnv *env, jclass clazz, jlong dict, jstring query) {
    return property(env, dict, query);
}

JNIEXPORT jstring JNICALL BD(getPropertyKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jstring query) {
    return property(env, dict, query);
}

JNIEXPORT void JNICALL BD(getWordPropertyKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray wordCodePoints, jboolean isBeginningOfSentence, jintArray codePointOut,
        jbooleanArray outputFlags, jintArray outputProbabilityInfo,
        jobject outputNgramPrevWordsArray, jobject outputNgramPrevWordsIsBeginningOfSentenceArray,
        jobject outputNgramTargets, jobject outputNgramProbabilityInfo,
        jobject outputNgramTimestamps, jobject outputNgramLevels) {
    Word w;
    if (dict == 0 || !read_word(env, wordCodePoints, &w)) {
        set_int(env, outputProbabilityInfo, 0, NOT_A_PROBABILITY);
        return;
    }
    Dict *d = DICT(dict);
    Unigram *u = find_unigram(d, &w);
    Word self = isBeginningOfSentence ? BOS_WORD : w;
    int outLength = (*env)->GetArrayLength(env, codePointOut);
    for (int i = 0; i < w.len && i < outLength; i++) set_int(env, codePointOut, i, w.cps[i]);
    if (w.len < outLength) set_int(env, codePointOut, w.len, 0);

    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jclass intArrayClass = (*env)->FindClass(env, "[I");
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    int hasNgrams = 0;
    for (int i = 0; i < d->ngramCount; i++) {
        const Ngram *n = &d->ngrams[i];
        if (!words_equal(&n->prev, &self)) continue;
        hasNgrams = 1;
        jobjectArray prevWords = (*env)->NewObjectArray(env, 1, intArrayClass, NULL);
        jintArray prevWord = new_int_array(env, isBeginningOfSentence ? NULL : n->prev.cps,
                isBeginningOfSentence ? 0 : n->prev.len);
        (*env)->SetObjectArrayElement(env, prevWords, 0, prevWord);
        jbooleanArray bos = (*env)->NewBooleanArray(env, 1);
        (*env)->SetBooleanArrayRegion(env, bos, 0, 1, &isBeginningOfSentence);
        jintArray target = new_int_array(env, n->word.cps, n->word.len);
        int info[4] = { n->prob, n->timestamp, 0, 1 };
        jintArray probabilityInfo = new_int_array(env, info, 4);
        jintArray timestamp = new_int_array(env, &n->timestamp, 1);
        jobject level = (*env)->CallStaticObjectMethod(env, integerClass, valueOf, 0);
        (*env)->CallBooleanMethod(env, outputNgramPrevWordsArray, add, prevWords);
        (*env)->CallBooleanMethod(env, outputNgramPrevWordsIsBeginningOfSentenceArray, add, bos);
        (*env)->CallBooleanMethod(env, outputNgramTargets, add, target);
        (*env)->CallBooleanMethod(env, outputNgramProbabilityInfo, add, probabilityInfo);
        (*env)->CallBooleanMethod(env, outputNgramTimestamps, add, timestamp);
        (*env)->CallBooleanMethod(env, outputNgramLevels, add, level);
        jobject locals[] = { prevWords, prevWord, bos, target, probabilityInfo, timestamp, level };
        for (int k = 0; k < 7; k++) (*env)->DeleteLocalRef(env, locals[k]);
    }
    /* not a word, possibly offensive, has n-grams, has shortcuts, beginning of sentence */
    jboolean flags[5] = { u != NULL && u->notAWord, u != NULL && u->offensive, (jboolean) hasNgrams,
            JNI_FALSE, isBeginningOfSentence };
    if (outputFlags != NULL && (*env)->GetArrayLength(env, outputFlags) >= 5) {
        (*env)->SetBooleanArrayRegion(env, outputFlags, 0, 5, flags);
    }
    /* probability, timestamp, level, count */
    set_int(env, outputProbabilityInfo, 0, u == NULL ? NOT_A_PROBABILITY : u->prob);
    set_int(env, outputProbabilityInfo, 1, u == NULL ? -1 : u->timestamp);
    set_int(env, outputProbabilityInfo, 2, 0);
    set_int(env, outputProbabilityInfo, 3, u == NULL ? 0 : 1);
}

/* Walks the words in order: writes word number currentWordId and returns the number of the next
 * one, 0 after the last. */
JNIEXPORT jint JNICALL BD(getNextWordKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jint currentWordId, jintArray nextWordCodePointsOut, jbooleanArray isBeginningOfSentenceOut) {
    Dict *d = DICT(dict);
    if (d == NULL || currentWordId < 0 || currentWordId >= d->unigramCount) return 0;
    const Word *w = &d->unigrams[currentWordId].word;
    int outLength = (*env)->GetArrayLength(env, nextWordCodePointsOut);
    for (int i = 0; i < w->len && i < outLength; i++) set_int(env, nextWordCodePointsOut, i, w->cps[i]);
    if (w->len < outLength) set_int(env, nextWordCodePointsOut, w->len, 0);
    return currentWordId + 1 < d->unigramCount ? currentWordId + 1 : 0;
}

/* Nothing to convert: the new file is the same words under the new version. */
JNIEXPORT jboolean JNICALL BD(migrateKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jstring dictFilePath, jlong newFormatVersion) {
    return write_dict(env, dict, dictFilePath, (int) newFormatVersion);
}

JNIEXPORT jboolean JNICALL BD(addUnigramEntryKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray wordCodePoints, jint unigramProbability, jintArray shortcutTargetCodePoints,
        jint shortcutProbability, jboolean isNotAWord, jboolean isPossiblyOffensive,
        jboolean hasHistoricalInfo, jint timestamp) {
    Word w;
    if (dict == 0 || !read_word(env, wordCodePoints, &w)) return JNI_FALSE;
    Unigram *u = put_unigram(DICT(dict), &w, unigramProbability, timestamp);
    if (u == NULL) return JNI_FALSE;
    u->notAWord = isNotAWord;
    u->offensive = isPossiblyOffensive;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL BD(removeUnigramEntryKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray wordCodePoints) {
    Word w;
    if (dict == 0 || !read_word(env, wordCodePoints, &w)) return JNI_FALSE;
    return remove_unigram(DICT(dict), &w) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL BD(addNgramEntryKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jobjectArray prevWordCodePointArrays, jbooleanArray isBeginningOfSentenceArray,
        jintArray word, jint probability, jint timestamp) {
    Word prev, w;
    if (dict == 0 || !read_word(env, word, &w)
            || !read_prev_word(env, prevWordCodePointArrays, isBeginningOfSentenceArray, 1, &prev)) {
        return JNI_FALSE;
    }
    return put_ngram(DICT(dict), &prev, &w, probability, timestamp) != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL BD(removeNgramEntryKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jobjectArray prevWordCodePointArrays, jbooleanArray isBeginningOfSentenceArray,
        jintArray wordCodePoints) {
    Word prev, w;
    if (dict == 0 || !read_word(env, wordCodePoints, &w)
            || !read_prev_word(env, prevWordCodePointArrays, isBeginningOfSentenceArray, 1, &prev)) {
        return JNI_FALSE;
    }
    return remove_ngram(DICT(dict), &prev, &w) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL BD(addUnigramWordNative)(JNIEnv *env, jclass clazz, jlong dict, jintArray word,
        jint probability) {
    Word w;
    if (dict != 0 && read_word(env, word, &w)) put_unigram(DICT(dict), &w, probability, 0);
}

JNIEXPORT void JNICALL BD(addBigramWordsNative)(JNIEnv *env, jclass clazz, jlong dict, jintArray word0,
        jintArray word1, jint frequency) {
    Word prev, w;
    if (dict != 0 && read_word(env, word0, &prev) && read_word(env, word1, &w)) {
        put_ngram(DICT(dict), &prev, &w, frequency, 0);
    }
}

JNIEXPORT void JNICALL BD(removeBigramWordsNative)(JNIEnv *env, jclass clazz, jlong dict,
        jintArray word0, jintArray word1) {
    Word prev, w;
    if (dict != 0 && read_word(env, word0, &prev) && read_word(env, word1, &w)) {
        remove_ngram(DICT(dict), &prev, &w);
    }
}

JNIEXPORT jboolean JNICALL BD(flushKikaNative)(JNIEnv *env, jclass clazz, jlong dict, jstring filePath) {
    return write_dict(env, dict, filePath, dict == 0 ? 0 : DICT(dict)->version);
}

/* There is no garbage to collect: flushing with GC is a flush. */
JNIEXPORT jboolean JNICALL BD(flushWithGCKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jstring filePath) {
    return write_dict(env, dict, filePath, dict == 0 ? 0 : DICT(dict)->version);
}

JNIEXPORT void JNICALL BD(flushNative)(JNIEnv *env, jclass clazz, jlong dict, jstring filePath) {
    write_dict(env, dict, filePath, dict == 0 ? 0 : DICT(dict)->version);
}

JNIEXPORT void JNICALL BD(flushWithGCNative)(JNIEnv *env, jclass clazz, jlong dict, jstring filePath) {
    write_dict(env, dict, filePath, dict == 0 ? 0 : DICT(dict)->version);
}

JNIEXPORT jboolean JNICALL BD(needsToRunGCNative)(JNIEnv *env, jclass clazz, jlong dict,
        jboolean mindsBlockByGC) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL BD(needsToRunGCKikaNative)(JNIEnv *env, jclass clazz, jlong dict,
        jboolean mindsBlockByGC) {
    return JNI_FALSE;
}

static int *read_all(JNIEnv *env, jintArray array, int *len) {
    *len = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    int *values = malloc((*len + 1) * sizeof(int));
    if (*len > 0) (*env)->GetIntArrayRegion(env, array, 0, *len, values);
    return values;
}

/* The score relative to the best a word can get, lowered by the share of the word that had to be
 * edited: 1.0 for an unedited word of the highest frequency. */
JNIEXPORT jfloat JNICALL BD(calcNormalizedScoreNative)(JNIEnv *env, jclass clazz, jintArray before,
        jintArray after, jint score) {
    int lb, la;
    int *b = read_all(env, before, &lb);
    int *a = read_all(env, after, &la);
    float result = 0.0f;
    if (lb > 0 && la > 0) {
        float distance = (float) edit_distance(b, lb, a, la);
        result = ((float) score / (MAX_PROBABILITY * SCORE_PER_FREQUENCY)) * (1.0f - distance / la);
        if (result < 0.0f) result = 0.0f;
    }
    free(b);
    free(a);
    return result;
}

JNIEXPORT jint JNICALL BD(editDistanceNative)(JNIEnv *env, jclass clazz, jintArray before,
        jintArray after) {
    int lb, la;
    int *b = read_all(env, before, &lb);
    int *a = read_all(env, after, &la);
    int result = edit_distance(b, lb, a, la);
    free(b);
    free(a);
    return result;
}

/* Learning a typed word: its frequency and the one after the previous word grow by count. */
JNIEXPORT jboolean JNICALL BD(updateEntriesForWordWithNgramContextKikaNative)(JNIEnv *env,
        jclass clazz, jlong dict, jobjectArray prevWordCodePointArrays,
        jbooleanArray isBeginningOfSentenceArray, jintArray wordCodePoints, jboolean isValidWord,
        jint count, jint timestamp) {
    Word prev, w;
    if (dict == 0 || !read_word(env, wordCodePoints, &w)) return JNI_FALSE;
    Dict *d = DICT(dict);
    Unigram *u = find_unigram(d, &w);
    if (put_unigram(d, &w, (u == NULL ? 0 : u->prob) + count, timestamp) == NULL) return JNI_FALSE;
    if (read_prev_word(env, prevWordCodePointArrays, isBeginningOfSentenceArray, 1, &prev)) {
        Ngram *n = find_ngram(d, &prev, &w);
        if (put_ngram(d, &prev, &w, (n == NULL ? 0 : n->prob) + count, timestamp) == NULL) {
            return JNI_FALSE;
        }
    }
    return JNI_TRUE;
}

/* No caller; no input event is taken. */
JNIEXPORT jint JNICALL BD(updateEntriesForInputEventsKikaNative)(JNIEnv *env, jclass clazz,
        jlong dict, jobjectArray inputEvents, jint inputEventSize) {
    return 0;
}

/* ---------- DicTraverseSession ---------- */

#define DTS(name) Java_com_android_inputmethod_latin_DicTraverseSession_##name

static jlong new_session(void) {
    return (jlong) (intptr_t) calloc(1, sizeof(Session));
}

static void init_session(jlong session, jlong dict) {
    if (session != 0) ((Session *) (intptr_t) session)->dict = DICT(dict);
}

JNIEXPORT jlong JNICALL DTS(setDicTraverseSessionNative)(JNIEnv *env, jclass clazz, jstring locale,
        jlong dictionarySize) {
    return new_session();
}

JNIEXPORT jlong JNICALL DTS(setDicTraverseSessionKikaNative)(JNIEnv *env, jclass clazz,
        jstring locale, jlong dictionarySize) {
    return new_session();
}

JNIEXPORT void JNICALL DTS(initDicTraverseSessionNative)(JNIEnv *env, jclass clazz,
        jlong traverseSession, jlong nativeDicSession, jintArray previousWord, jint previousWordLength) {
    init_session(traverseSession, nativeDicSession);
}

JNIEXPORT void JNICALL DTS(initDicTraverseSessionKikaNative)(JNIEnv *env, jclass clazz,
        jlong traverseSession, jlong nativeDicSession, jintArray previousWord, jint previousWordLength) {
    init_session(traverseSession, nativeDicSession);
}

JNIEXPORT void JNICALL DTS(releaseDicTraverseSessionNative)(JNIEnv *env, jclass clazz,
        jlong traverseSession) {
    free((Session *) (intptr_t) traverseSession);
}

JNIEXPORT void JNICALL DTS(releaseDicTraverseSessionKikaNative)(JNIEnv *env, jclass clazz,
        jlong traverseSession) {
    free((Session *) (intptr_t) traverseSession);
}

/* ---------- HinglishModel: the word model, a vocabulary ----------
 * The word model (asset model/hinglish0.mp3) is a plain text file: line i is the Latin spelling of
 * the word of id i (line i of vocabulary/vocab_hindi). Typed letters come one by one (codes from 3
 * for a-z, "first" starts a word); the prediction is the ids of the words whose spelling shares the
 * longest start with what was typed, earlier lines first. Another model asset (the letter model)
 * is not there: its init gives 0, and the Java side then leaves it out. */

#define HM(name) Java_com_android_inputmethod_latin_HinglishModel_##name
#define FIRST_LETTER_CODE 3

typedef struct { Word *words; int count; Word typed; } WordModel;

/* The bytes of the asset, 0-terminated; NULL when the asset manager can't open it. */
static char *read_asset(JNIEnv *env, jobject assetManager, jstring name) {
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assetManager), "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assetManager, open, name);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass inClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
    jbyteArray buffer = (*env)->NewByteArray(env, 4096);
    char *data = calloc(1, 1);
    int size = 0, n;
    while ((n = (*env)->CallIntMethod(env, in, read, buffer)) > 0) {
        data = realloc(data, size + n + 1);
        (*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *) data + size);
        size += n;
    }
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inClass, "close", "()V"));
    (*env)->ExceptionClear(env);
    data[size] = 0;
    return data;
}

JNIEXPORT jlong JNICALL HM(nativeInit)(JNIEnv *env, jobject thiz, jobject assetManager,
        jstring assetName) {
    char *data = read_asset(env, assetManager, assetName);
    if (data == NULL) return 0;
    WordModel *m = calloc(1, sizeof(WordModel));
    char *save = NULL;
    for (char *line = strtok_r(data, "\r\n", &save); line != NULL; line = strtok_r(NULL, "\r\n", &save)) {
        m->words = realloc(m->words, (m->count + 1) * sizeof(Word));
        if (!token_to_word(line, &m->words[m->count])) m->words[m->count].len = 0;
        m->count++;
    }
    free(data);
    return (jlong) (intptr_t) m;
}

JNIEXPORT jboolean JNICALL HM(nativePredictLetter)(JNIEnv *env, jobject thiz, jlong model,
        jintArray input, jint hinglishIsolation, jintArray ids, jfloatArray scores) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL HM(nativePredictWord)(JNIEnv *env, jobject thiz, jlong model, jint word,
        jboolean first, jintArray ids, jfloatArray scores) {
    WordModel *m = (WordModel *) (intptr_t) model;
    if (first) m->typed.len = 0;
    if (m->typed.len < MAX_WORD_LENGTH) m->typed.cps[m->typed.len++] = 'a' + word - FIRST_LETTER_CODE;
    int n = (*env)->GetArrayLength(env, ids);
    jint outIds[n];
    jfloat outScores[n];
    char *taken = calloc(m->count + 1, 1);
    int found = 0;
    for (int r = 0; r < n; r++) {
        int pick = -1, pickLength = 0;
        for (int i = 0; i < m->count; i++) {
            int k = 0;
            while (k < m->typed.len && k < m->words[i].len
                    && lower(m->words[i].cps[k]) == m->typed.cps[k]) k++;
            if (!taken[i] && k > pickLength) { pick = i; pickLength = k; }
        }
        if (pick < 0) {
            /* no more words: the slot repeats the best one, which the caller drops */
            outIds[r] = found ? outIds[0] : 0;
            outScores[r] = found ? outScores[0] : 0;
            continue;
        }
        taken[pick] = 1;
        found++;
        outIds[r] = pick;
        outScores[r] = (0.9f - 0.01f * r) * pickLength / m->typed.len;
    }
    free(taken);
    (*env)->SetIntArrayRegion(env, ids, 0, n, outIds);
    (*env)->SetFloatArrayRegion(env, scores, 0, n, outScores);
    return found > 0;
}

JNIEXPORT void JNICALL HM(nativeDestroy)(JNIEnv *env, jobject thiz, jlong model) {
    WordModel *m = (WordModel *) (intptr_t) model;
    free(m->words);
    free(m);
}

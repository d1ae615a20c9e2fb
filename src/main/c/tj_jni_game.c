/* tj_jni_game.c - JNI wrappers of the game record, node, pointer and games natives */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "tj_game.h"

#define J(type, name) JNIEXPORT type JNICALL Java_eu_ixnoria_tjesgamesfrysk_JNI_##name
#define G(h) ((tjgame *)(intptr_t)(h))
#define N(h) ((tjnode *)(intptr_t)(h))
#define P(h) ((tjptr *)(intptr_t)(h))
#define L(p) ((jlong)(intptr_t)(p))

/* UTF-8 (Latin-1 fallback) -> Java string; never NULL */
static jstring jstr(JNIEnv *env, const char *s)
{
    const unsigned char *u = (const unsigned char *)(s ? s : "");
    jchar *b = malloc((strlen((const char *)u) + 1) * sizeof *b);
    int k = 0, len, cp;
    jstring r;
    while (*u) {
        cp = tj_utf8_next(u, &len);
        u += len;
        if (cp >= 0x10000) { cp -= 0x10000; b[k++] = 0xD800 + (cp >> 10); b[k++] = 0xDC00 + (cp & 0x3FF); }
        else b[k++] = cp;
    }
    r = (*env)->NewString(env, b, k);
    free(b);
    return r;
}

/* Java string -> malloc'd UTF-8 without NULs */
static char *cstr(JNIEnv *env, jstring s)
{
    jsize n = s ? (*env)->GetStringLength(env, s) : 0, i;
    jchar *b = malloc((n + 1) * sizeof *b);
    char *r = malloc(3 * n + 1), *o = r;
    int c;
    if (n) (*env)->GetStringRegion(env, s, 0, n, b);
    for (i = 0; i < n; i++) {
        c = b[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && b[i + 1] >= 0xDC00 && b[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (b[++i] - 0xDC00);
        else if (c >= 0xD800 && c < 0xE000) c = 0xFFFD;
        if (c) o = tj_utf8_put(o, c);
    }
    *o = 0;
    free(b);
    return r;
}

static char *cbytes(JNIEnv *env, jbyteArray a)
{
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *b = malloc(n + 1), *r;
    if (n) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)b);
    r = tj_utf8_clean(b, n);
    free(b);
    return r;
}

/* ---- game ---- */

J(void, ourGameNew)(JNIEnv *env, jclass c) { tj_our_game = tj_game_new(); }
J(void, ourGameSet)(JNIEnv *env, jclass c, jlong g) { tj_our_game = G(g); }
J(jlong, ourGame)(JNIEnv *env, jclass c) { return L(tj_our_game); }
J(jint, ourGamePlyCount)(JNIEnv *env, jclass c) { return tj_game_plies(tj_our_game); }

J(void, gameReset)(JNIEnv *env, jclass c, jlong g, jstring fen)
{
    char *s = cstr(env, fen);
    tj_game_reset(G(g), s);
    free(s);
}

J(void, setupInitialPositionForGame)(JNIEnv *env, jclass c, jlong g) { tj_game_setup(G(g)); }
J(jlong, gameRoot)(JNIEnv *env, jclass c, jlong g) { return g ? L(G(g)->root) : 0; }
J(jint, gameIdx)(JNIEnv *env, jclass c, jlong g) { return g ? G(g)->idx : 0; }

J(jstring, gameGetFieldValue)(JNIEnv *env, jclass c, jlong g, jint f) { return jstr(env, tj_field_get(G(g), f)); }

J(jstring, gameGetFieldValueOrDefault)(JNIEnv *env, jclass c, jlong g, jint f)
{
    const char *v = tj_field_get(G(g), f);
    return jstr(env, *v ? v : tj_field_default(f));
}

J(void, gameFieldSet)(JNIEnv *env, jclass c, jlong g, jint f, jstring v)
{
    char *s = cstr(env, v);
    tj_field_set(G(g), f, s);
    free(s);
}

J(void, gameFieldClear)(JNIEnv *env, jclass c, jlong g, jint f) { tj_field_set(G(g), f, NULL); }
J(jstring, gameDefaultFieldValue)(JNIEnv *env, jclass c, jint f) { return jstr(env, tj_field_default(f)); }

J(jstring, gameVariantNames)(JNIEnv *env, jclass c, jint key)
{
    return jstr(env, key == 0 ? "Traditional" : key == 1 ? "5 against 5" : "");
}

J(jlong, gameRead)(JNIEnv *env, jclass c, jstring s)
{
    char *t = cstr(env, s);
    tjgame *g = tj_pdn_read(t, 0);
    free(t);
    return L(g);
}

J(void, ourPtrSave)(JNIEnv *env, jclass c, jstring path)
{
    char *s = cstr(env, path);
    tj_pdn_save(&tj_our_ptr, s);
    free(s);
}

/* ---- nodes ---- */

J(jlong, nodeParent)(JNIEnv *env, jclass c, jlong n) { return n ? L(N(n)->parent) : 0; }
J(jlong, nodeChild)(JNIEnv *env, jclass c, jlong n) { return n ? L(N(n)->child) : 0; }
J(jlong, nodeSibling)(JNIEnv *env, jclass c, jlong n) { return n ? L(N(n)->sibling) : 0; }
J(jlong, nodeM)(JNIEnv *env, jclass c, jlong n) { return n ? (jlong)N(n)->m : 0; }
J(jint, exclGet)(JNIEnv *env, jclass c, jlong n) { return n ? N(n)->excl : 0; }
J(jboolean, nodeIsRoot)(JNIEnv *env, jclass c, jlong n) { return !n || !N(n)->parent; }
J(jboolean, nodeIsLeaf)(JNIEnv *env, jclass c, jlong n) { return !n || !N(n)->child; }
J(jboolean, nodeIsOnlyChild)(JNIEnv *env, jclass c, jlong n) { return !n || tj_node_only_child(N(n)); }
J(void, removeChild)(JNIEnv *env, jclass c, jlong n, jlong ch) { tj_node_remove(N(n), N(ch)); }
J(void, makeMainLine)(JNIEnv *env, jclass c, jlong n) { tj_node_make_main(N(n)); }

J(jstring, nodeStr)(JNIEnv *env, jclass c, jlong n)
{
    char b[64] = "";
    if (n && N(n)->parent) tj_movestr(N(n)->m, b, sizeof b);
    return jstr(env, b);
}

J(jstring, nodeCommentGet)(JNIEnv *env, jclass c, jlong n) { return jstr(env, n ? N(n)->comment : ""); }

J(void, nodeCommentSet)(JNIEnv *env, jclass c, jlong n, jstring s)
{
    char *t;
    if (!n) return;
    t = cstr(env, s);
    tj_node_comment_set(N(n), t);
    free(t);
}

/* ---- pointer ---- */

J(void, ourPtrNew)(JNIEnv *env, jclass c) { tj_ptr_new(); }
J(jlong, ourPtr)(JNIEnv *env, jclass c) { return L(&tj_our_ptr); }
J(jlong, ptrGame)(JNIEnv *env, jclass c, jlong p) { return p ? L(P(p)->game) : 0; }
J(jint, ptrDepth)(JNIEnv *env, jclass c, jlong p) { return p ? P(p)->depth : 0; }
J(jlong, ptrNode)(JNIEnv *env, jclass c, jlong p) { return p && P(p)->game ? L(P(p)->path[P(p)->depth]) : 0; }
J(void, ourPtrMoveForward)(JNIEnv *env, jclass c) { tj_ptr_forward(); }
J(void, ourPtrMoveBackward)(JNIEnv *env, jclass c) { tj_ptr_backward(); }
J(void, ptrDoMove)(JNIEnv *env, jclass c, jlong p, jlong m, jboolean tree) { if (p) tj_ptr_do_move(P(p), (u64)m, tree); }
J(void, ptrUpdate)(JNIEnv *env, jclass c, jlong p) { if (p) tj_ptr_update(P(p)); }
J(void, ptrGotoRef)(JNIEnv *env, jclass c, jlong p) { if (p) tj_ptr_goto_ref(P(p)); }

J(jlong, ourPtrPath)(JNIEnv *env, jclass c, jint n)
{
    tjptr *p = &tj_our_ptr;
    return p->game && n >= 0 && n < p->len ? L(p->path[n]) : 0;
}

J(jint, ourPtrRow2pathSize)(JNIEnv *env, jclass c) { return tj_ptr_rows(&tj_our_ptr); }

J(jint, ourPtrRow2path)(JNIEnv *env, jclass c, jint row)
{
    tjptr *p = &tj_our_ptr;
    return row >= 0 && row < p->nrows ? p->rows[row] : 0;
}

/* ---- games collections ---- */

J(jlong, gamesCreate)(JNIEnv *env, jclass c) { return L(calloc(1, sizeof(tjgames))); }
J(jint, gamesSize)(JNIEnv *env, jclass c, jlong gs) { return gs ? ((tjgames *)(intptr_t)gs)->n : 0; }

J(jlong, gamesGame)(JNIEnv *env, jclass c, jlong gs, jint n)
{
    tjgames *g = (tjgames *)(intptr_t)gs;
    return g && n >= 0 && n < g->n ? L(g->g[n]) : 0;
}

J(jboolean, gamesReadHeadersFromString)(JNIEnv *env, jclass c, jlong gs, jbyteArray buf)
{
    char *s;
    int ok;
    if (!gs) return JNI_FALSE;
    s = cbytes(env, buf);
    ok = tj_pdn_headers((tjgames *)(intptr_t)gs, s);
    free(s);
    return ok ? JNI_TRUE : JNI_FALSE;
}

J(jlong, gamesReadGameFromString)(JNIEnv *env, jclass c, jbyteArray buf, jint n)
{
    char *s = cbytes(env, buf);
    tjgame *g = tj_pdn_read(s, n);
    free(s);
    return L(g);
}

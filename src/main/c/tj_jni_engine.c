/* tj_jni_engine.c - JNI wrappers of the position, rules, search and clock natives */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "tj.h"

#define J(ret, name) JNIEXPORT ret JNICALL Java_eu_ixnoria_tjesgamesfrysk_JNI_##name
#define SIDE(s) ((s) & 1)

typedef struct { tjpos p; int r15; unsigned char changed[TJ_N]; } posdata;

static int layout[TJ_N + 1], layout_n;

/* ---- init, variant, squares ---- */
J(void, init)(JNIEnv *e, jclass c) { tj_init(); tj_clock_init(); tj_strength_depth = -1; }
J(jint, variantGet)(JNIEnv *e, jclass c) { return tj_variant; }
J(void, variantSet)(JNIEnv *e, jclass c, jint v) { tj_variant = v < 0 ? 0 : v > 1 ? 1 : v; }
J(jint, SQX)(JNIEnv *e, jclass c, jint sq) { return sq >= 0 && sq < TJ_N ? tj_sqx[sq] : -1; }
J(jint, SQY)(JNIEnv *e, jclass c, jint sq) { return sq >= 0 && sq < TJ_N ? tj_sqy[sq] : -1; }
J(jint, SQ)(JNIEnv *e, jclass c, jint x, jint y) { return tj_sq(x, y); }
J(jint, m2b)(JNIEnv *e, jclass c, jint sq) { return sq; }
J(jint, b2m)(JNIEnv *e, jclass c, jint sq) { return sq; }

/* ---- global position ---- */
J(jint, side)(JNIEnv *e, jclass c) { return tj_pos.side; }
J(jint, nP)(JNIEnv *e, jclass c, jint s) { return __builtin_popcountll(SIDE(s) ? tj_pos.bp : tj_pos.wp); }
J(jint, nQ)(JNIEnv *e, jclass c, jint s) { return __builtin_popcountll(SIDE(s) ? tj_pos.bq : tj_pos.wq); }
J(jlong, boardWp)(JNIEnv *e, jclass c) { return tj_pos.wp; }
J(jlong, boardWq)(JNIEnv *e, jclass c) { return tj_pos.wq; }
J(jlong, boardBp)(JNIEnv *e, jclass c) { return tj_pos.bp; }
J(jlong, boardBq)(JNIEnv *e, jclass c) { return tj_pos.bq; }
J(jint, epSq)(JNIEnv *e, jclass c, jint s) { return tj_pos.epsq[SIDE(s)]; }
J(jint, transNum)(JNIEnv *e, jclass c, jint s) { return tj_pos.transnum[SIDE(s)]; }
J(jboolean, rule15)(JNIEnv *e, jclass c) { return tj_rule15(&tj_pos); }
J(jint, rule15ply)(JNIEnv *e, jclass c) { return tj_pos.rule15ply; }
J(jint, ply)(JNIEnv *e, jclass c) { return tj_ply; }
J(jint, plyOffset)(JNIEnv *e, jclass c) { return tj_plyoffset; }

J(jboolean, exactEval)(JNIEnv *e, jclass c, jintArray out)
{
    jint score;
    jboolean r = tj_exact_eval(&score);
    if (out && (*e)->GetArrayLength(e, out) > 0) (*e)->SetIntArrayRegion(e, out, 0, 1, &score);
    return r;
}

J(void, setupFenPosition)(JNIEnv *e, jclass c, jstring fen)
{
    if (!fen) return;
    const char *s = (*e)->GetStringUTFChars(e, fen, NULL);
    tj_setup_fen(s);
    (*e)->ReleaseStringUTFChars(e, fen, s);
}

J(jstring, board2fen)(JNIEnv *e, jclass c)
{
    char buf[160];
    tj_board2fen(buf, sizeof buf);
    return (*e)->NewStringUTF(e, buf);
}

/* ---- posdata snapshots ---- */
static int pd_piece(const tjpos *p, int sq)
{
    u64 b = 1ULL << sq;
    return p->wp & b ? 1 : p->wq & b ? 2 : p->bp & b ? 3 : p->bq & b ? 4 : 0;
}

static int pd_badge(const posdata *d, int sq)
{
    int pc = pd_piece(&d->p, sq), col = pc > 2, num = 0;
    if (!pc) return 0;
    if (d->p.epsq[col] == sq) num = d->p.transnum[col];
    if (d->r15 && (d->p.rule15ply % 2 == 1) == (col == d->p.side)) num = 7 - (d->p.rule15ply + 1) / 2;
    return num;
}

#define PD ((posdata *)(intptr_t)pd)
J(jlong, posdataCreate)(JNIEnv *e, jclass c)
{
    posdata *d = calloc(1, sizeof *d);
    if (!d) return 0;
    d->p.epsq[0] = d->p.epsq[1] = NIL_SQUARE;
    memset(d->changed, 1, TJ_N);
    return (jlong)(intptr_t)d;
}
J(jlong, posdataDelete)(JNIEnv *e, jclass c, jlong pd) { free(PD); return 0; }

J(void, posdataCopy)(JNIEnv *e, jclass c, jlong pd)
{
    if (!pd) return;
    posdata n = *PD;
    n.p = tj_pos; n.r15 = tj_rule15(&tj_pos);
    for (int sq = 0; sq < TJ_N; sq++)
        if (pd_piece(&n.p, sq) != pd_piece(&PD->p, sq) || pd_badge(&n, sq) != pd_badge(PD, sq)) n.changed[sq] = 1;
    *PD = n;
}

static int pd_ok(jlong pd, jint sq) { return pd && sq >= 0 && sq < TJ_N; }
J(jint, posdataSquareSide)(JNIEnv *e, jclass c, jlong pd, jint sq)
{
    int pc = pd_ok(pd, sq) ? pd_piece(&PD->p, sq) : 0;
    return pc ? pc > 2 : -1;
}
J(jboolean, posdataSquareEmpty)(JNIEnv *e, jclass c, jlong pd, jint sq) { return !pd_ok(pd, sq) || !pd_piece(&PD->p, sq); }
J(jlong, posdataBoardWp)(JNIEnv *e, jclass c, jlong pd) { return pd ? PD->p.wp : 0; }
J(jlong, posdataBoardWq)(JNIEnv *e, jclass c, jlong pd) { return pd ? PD->p.wq : 0; }
J(jlong, posdataBoardBp)(JNIEnv *e, jclass c, jlong pd) { return pd ? PD->p.bp : 0; }
J(jlong, posdataBoardBq)(JNIEnv *e, jclass c, jlong pd) { return pd ? PD->p.bq : 0; }
J(jint, posdataSide)(JNIEnv *e, jclass c, jlong pd) { return pd ? PD->p.side : 0; }
J(jint, posdataTransnum)(JNIEnv *e, jclass c, jlong pd, jint s) { return pd ? PD->p.transnum[SIDE(s)] : 0; }
J(jint, posdataEpsq)(JNIEnv *e, jclass c, jlong pd, jint s) { return pd ? PD->p.epsq[SIDE(s)] : NIL_SQUARE; }
J(jboolean, posdataRule15)(JNIEnv *e, jclass c, jlong pd) { return pd && PD->r15; }
J(jint, posdataRule15ply)(JNIEnv *e, jclass c, jlong pd) { return pd ? PD->p.rule15ply : 0; }
J(jboolean, posdataGetChanged)(JNIEnv *e, jclass c, jlong pd, jint sq) { return pd_ok(pd, sq) && PD->changed[sq]; }
J(void, posdataSetChanged)(JNIEnv *e, jclass c, jlong pd, jint sq, jboolean b) { if (pd_ok(pd, sq)) PD->changed[sq] = b != 0; }

/* ---- moves ---- */
J(void, legalMovegen)(JNIEnv *e, jclass c) { tj_movegen(); }
J(jint, firstMove)(JNIEnv *e, jclass c) { return tj_first(); }
J(jint, lastMove)(JNIEnv *e, jclass c) { return tj_last(); }
J(jlong, movelist)(JNIEnv *e, jclass c, jint n) { return tj_move_at(n); }
J(jint, SQFR)(JNIEnv *e, jclass c, jlong m) { return MV_FR(m); }
J(jint, SQTO)(JNIEnv *e, jclass c, jlong m) { return MV_TO(m); }
J(jboolean, isCapture)(JNIEnv *e, jclass c, jlong m) { return MV_CAPS(m) != 0; }
J(void, gamePlaymove)(JNIEnv *e, jclass c, jlong m) { tj_play(m); }
J(void, playmove)(JNIEnv *e, jclass c, jlong m) { tj_play(m); }
J(void, undomove)(JNIEnv *e, jclass c) { tj_undo(); }

static void set_out(JNIEnv *e, jintArray a, jint v)
{
    if (a && (*e)->GetArrayLength(e, a) > 0) (*e)->SetIntArrayRegion(e, a, 0, 1, &v);
}

J(jboolean, findMove)(JNIEnv *e, jclass c, jlong key, jintArray out)
{
    int fr = (key >> 8) & 0xff, to = key & 0xff;
    for (int i = tj_first(); i < tj_last(); i++)
        if (MV_FR(tj_move_at(i)) == fr && MV_TO(tj_move_at(i)) == to) { set_out(e, out, i); return 1; }
    return 0;
}

J(jboolean, smartMove)(JNIEnv *e, jclass c, jint sq, jintArray out)
{
    int found = -1, n = 0;
    for (int i = tj_first(); i < tj_last(); i++)
        if (MV_FR(tj_move_at(i)) == sq) { found = i; n++; }
    if (n != 1) return 0;
    set_out(e, out, found);
    return 1;
}

J(void, ascii2move)(JNIEnv *e, jclass c, jstring a, jintArray out)
{
    int i = tj_last();
    if (a) {
        const char *s = (*e)->GetStringUTFChars(e, a, NULL);
        i = tj_parse_move(s);
        (*e)->ReleaseStringUTFChars(e, a, s);
    }
    set_out(e, out, i);
}

J(jstring, movestr)(JNIEnv *e, jclass c, jlong m)
{
    char buf[16];
    tj_movestr(m, buf, sizeof buf);
    return (*e)->NewStringUTF(e, buf);
}

J(jstring, accMovestr)(JNIEnv *e, jclass c, jlong m)
{
    char buf[32];
    snprintf(buf, sizeof buf, "%d %s %d", MV_FR(m) + 1, MV_CAPS(m) ? "takes" : "to", MV_TO(m) + 1);
    return (*e)->NewStringUTF(e, buf);
}

J(void, layoutMove)(JNIEnv *e, jclass c, jlong m) { layout_n = tj_move_path(&tj_pos, m, NULL, 0, layout); }
J(jint, layoutDepth)(JNIEnv *e, jclass c) { return layout_n; }
J(jint, layoutSq)(JNIEnv *e, jclass c, jint i) { return i >= 0 && i <= layout_n ? layout[i] : -1; }

/* ---- players ---- */
J(void, setPlayerTypeHumanHuman)(JNIEnv *e, jclass c) { tj_player[0] = tj_player[1] = 0; }
J(void, setPlayerTypeHumanComputer)(JNIEnv *e, jclass c) { tj_player[0] = 0; tj_player[1] = 1; }
J(void, setPlayerTypeComputerComputer)(JNIEnv *e, jclass c) { tj_player[0] = tj_player[1] = 1; }
J(void, swapSides)(JNIEnv *e, jclass c) { int t = tj_player[0]; tj_player[0] = tj_player[1]; tj_player[1] = t; }
J(jint, playerType)(JNIEnv *e, jclass c, jint s) { return tj_player[SIDE(s)]; }

/* ---- search (engine thread) ---- */
static __thread JNIEnv *senv;
static __thread jclass eng_cls, bvc_cls;
static __thread jfieldID stop_fid;
static __thread jmethodID eval_mid;

static int stop_cb(void)
{
    return stop_fid && (*senv)->GetStaticBooleanField(senv, eng_cls, stop_fid);
}

static void report_cb(int depth, const char *s)
{
    if (!eval_mid) return;
    jstring js = (*senv)->NewStringUTF(senv, s);
    (*senv)->CallStaticVoidMethod(senv, bvc_cls, eval_mid, depth, js);
    if ((*senv)->ExceptionCheck(senv)) (*senv)->ExceptionClear(senv);
    (*senv)->DeleteLocalRef(senv, js);
}

static jclass find(JNIEnv *e, const char *name)
{
    jclass k = (*e)->FindClass(e, name);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); k = NULL; }
    return k;
}

J(void, setAllowedTime)(JNIEnv *e, jclass c) { tj_set_allowed_time(); }
J(void, strengthDepthSet)(JNIEnv *e, jclass c, jint d) { tj_strength_depth = d; }
J(jint, Time)(JNIEnv *e, jclass c) { return tj_time(); }

J(jint, bruteForceSearch)(JNIEnv *e, jclass c)
{
    int score;
    senv = e;
    eng_cls = find(e, "eu/ixnoria/tjesgames/Engine");
    stop_fid = eng_cls ? (*e)->GetStaticFieldID(e, eng_cls, "_stop_requested", "Z") : NULL;
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); stop_fid = NULL; }
    bvc_cls = find(e, "eu/ixnoria/tjesgames/BoardViewController");
    eval_mid = bvc_cls ? (*e)->GetStaticMethodID(e, bvc_cls, "eval_append", "(ILjava/lang/String;)V") : NULL;
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); eval_mid = NULL; }
    tj_stop_cb = stop_cb;
    tj_report_cb = report_cb;
    int i = tj_search(&score);
    if (eng_cls) (*e)->DeleteLocalRef(e, eng_cls);
    if (bvc_cls) (*e)->DeleteLocalRef(e, bvc_cls);
    eng_cls = bvc_cls = NULL; stop_fid = NULL; eval_mid = NULL;
    return i;
}

/* ---- clock and time settings ---- */
J(void, useClockSet)(JNIEnv *e, jclass c, jboolean b) { tj_use_clock = b != 0; }
J(jboolean, useClockGet)(JNIEnv *e, jclass c) { return tj_use_clock; }
J(void, timeInitSet)(JNIEnv *e, jclass c, jint s, jint v) { tj_time_init[SIDE(s)] = v; }
J(jint, timeInitGet)(JNIEnv *e, jclass c, jint s) { return tj_time_init[SIDE(s)]; }
J(void, timeIncSet)(JNIEnv *e, jclass c, jint s, jint v) { tj_time_inc[SIDE(s)] = v; }
J(jint, timeIncGet)(JNIEnv *e, jclass c, jint s) { return tj_time_inc[SIDE(s)]; }
J(void, timeMoveSet)(JNIEnv *e, jclass c, jint v) { tj_time_move = v; }
J(jint, timeMoveGet)(JNIEnv *e, jclass c) { return tj_time_move; }
J(void, gameClockSetType)(JNIEnv *e, jclass c, jint t) { tj_clock_set_type(t); }
J(void, gameClockSetTime)(JNIEnv *e, jclass c, jint s, jint t) { tj_clock_set_time(s, t); }
J(jint, gameClockGetTime)(JNIEnv *e, jclass c, jint s) { return tj_clock_get(s); }
J(void, gameClockStart)(JNIEnv *e, jclass c) { tj_clock_run(1); }
J(void, gameClockStop)(JNIEnv *e, jclass c) { tj_clock_run(0); }
J(jboolean, gameClockIsRunning)(JNIEnv *e, jclass c) { return tj_clock_running(); }
J(void, gameClockSetSide)(JNIEnv *e, jclass c, jint s) { tj_clock_set_side(s); }
J(void, gameClockSwap)(JNIEnv *e, jclass c) { tj_clock_swap(); }

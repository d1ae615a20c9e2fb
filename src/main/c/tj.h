/* tj.h - internal interface of the tjesgames engine library (Frisian draughts).
 * tj_board.c / tj_movegen.c / tj_search.c / tj_clock.c own the position, rules, search and clock;
 * tj_game.c / tj_pdn.c own game records and PDN text. JNI wrappers live in tj_jni_*.c. */
#ifndef TJ_H
#define TJ_H
#include <stdint.h>

typedef uint64_t u64;

#define TJ_N 50
#define NIL_SQUARE 255
#define TJ_MAXPLY 1024

/* Move handle (self-contained): to-square bits 0-5, from-square bits 6-11,
 * captured squares bitboard bits 12-61 (bit 12+s = machine square s); 0 = no move. */
#define MV_TO(m)   ((int)((m) & 63))
#define MV_FR(m)   ((int)(((m) >> 6) & 63))
#define MV_CAPS(m) (((m) >> 12) & ((1ULL << 50) - 1))
#define MV_MAKE(fr, to, caps) ((u64)(to) | ((u64)(fr) << 6) | ((u64)(caps) << 12))

/* Machine square numbering is the identity (machine = board number 0..49, official - 1). */

typedef struct {
    u64 wp, wq, bp, bq;      /* white men, white kings, black men, black kings */
    int side;                /* 0 = White, 1 = Black to move */
    int epsq[2];             /* counted king per side or NIL_SQUARE */
    int transnum[2];         /* its consecutive non-capturing moves 1..3, 0 if none */
    int rule15ply;           /* plies remaining under the 2-kings-vs-1 rule (valid when rule15) */
} tjpos;

/* ---- global position (tj_board.c, tj_movegen.c) ---- */
extern tjpos tj_pos;         /* current global position */
extern int tj_ply;           /* moves played since the start position */
extern int tj_plyoffset;     /* half-move index of the start position */

void tj_init(void);                       /* tables and defaults; idempotent */
void tj_setup_start(void);                /* global position := default start, ply 0, moves generated */
int  tj_setup_fen(const char *fen);       /* app FEN or PDN "W:W..:B.." form; ply 0, plyoffset from
                                             the move field, moves generated; returns 1 ok, 0 bad */
void tj_board2fen(char *buf, int size);   /* app FEN of the global position */
int  tj_rule15(const tjpos *p);           /* 2K v 1K without men */
int  tj_exact_eval(int *score);           /* exactEval of the global position: 1 when known by rule,
                                             *score from the side to move (0 = draw); list untouched */

/* move list of the current ply (TSCP style; parent lists survive tj_play) */
void tj_movegen(void);                    /* legal moves of the global position for the current ply */
int  tj_first(void);
int  tj_last(void);
u64  tj_move_at(int i);                   /* 0 when out of range */
int  tj_play(u64 m);                      /* apply, push undo, ply+1; returns 0 when refused */
void tj_undo(void);
void tj_movestr(u64 m, char *buf, int size);   /* "32-28" / "28x19" */
/* index in [tj_first, tj_last) of the current list matching text (short or long form, separators
   - x X : space, trailing marks ignored); tj_last() when nothing matches. Generates nothing. */
int  tj_parse_move(const char *s);
/* long landing-square form "28x17x8" of a capture as played from the global position */
void tj_movestr_long(u64 m, char *buf, int size);


/* ---- added by the engine files (tj_board.c, tj_movegen.c, tj_search.c, tj_clock.c) ---- */
#define TJ_MAXMOVES 256
#define TJ_WIN 30000
extern int tj_variant;
extern const signed char tj_sqx[TJ_N], tj_sqy[TJ_N];
extern signed char tj_ray[TJ_N][8][10];   /* squares along 8 directions (4 diagonal, 4 orthogonal), -1 ends */
int  tj_sq(int x, int y);                 /* machine square of (x,y), -1 for light squares */
int  tj_gen(const tjpos *p, u64 *out);    /* legal moves of p into out (TJ_MAXMOVES), returns count */
void tj_make(tjpos *p, u64 m);            /* apply m to p (no checks) */
int  tj_draw_1v1(const tjpos *p);         /* 1K v 1K without a forced win for the side to move */
int  tj_exact_eval_pos(const tjpos *p, int *score);
/* path[0] = from, path[1..hops] = landing squares of m played from p; returns hops (1 for a plain move).
   With want (nwant landing squares) only a path through exactly those counts: 0 when none does. */
int  tj_move_path(const tjpos *p, u64 m, const int *want, int nwant, int *path);
int  tj_fen_parse(const char *fen, tjpos *p, int *plyoffset);   /* 1 ok, 0 bad */
int  tj_search(int *score);               /* index of the best move of the current list */
void tj_set_allowed_time(void);
extern int tj_strength_depth;
extern int (*tj_stop_cb)(void);
extern void (*tj_report_cb)(int depth, const char *s);
int  tj_time(void);                       /* monotonic ms */
void tj_clock_init(void);
int  tj_clock_get(int side);              /* live remaining ms */
void tj_clock_set_type(int t);
void tj_clock_set_time(int side, int t);
void tj_clock_run(int on);                /* start (1) / stop (0), committing the elapsed time */
int  tj_clock_running(void);
void tj_clock_set_side(int side);
void tj_clock_swap(void);
extern int tj_clock_type, tj_use_clock, tj_time_init[2], tj_time_inc[2], tj_time_move, tj_player[2];

#endif

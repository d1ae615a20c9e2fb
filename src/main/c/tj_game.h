/* tj_game.h - game records, move tree, pointer and PDN text (tj_game.c, tj_pdn.c, tj_jni_game.c) */
#ifndef TJ_GAME_H
#define TJ_GAME_H
#include "tj.h"

#define TJ_NFIELDS 14
#define TJ_FEN_FIELD 10
#define TJ_RESULT_FIELD 6

typedef struct tjnode {
    u64 m;                              /* move leading here, 0 at the root */
    struct tjnode *parent, *child, *sibling;
    char *comment;                      /* UTF-8 or NULL */
    int excl;                           /* annotation 0..6 */
} tjnode;

typedef struct {
    char *field[TJ_NFIELDS];            /* UTF-8 or NULL = unset */
    char *start;                        /* FEN given to gameReset, used when the FEN tag is empty */
    tjnode *root;
    int idx;                            /* ordinal in its source text */
} tjgame;

typedef struct {
    tjgame *game;
    tjnode **path;                      /* root, ..., current, ..., leaf */
    int len, cap, depth;
    int *rows, nrows, rcap;             /* row table of the column notation */
} tjptr;

typedef struct {
    tjgame **g;
    int n, cap;
} tjgames;

extern tjgame *tj_our_game;
extern tjptr tj_our_ptr;

tjgame *tj_game_new(void);
void tj_game_reset(tjgame *g, const char *fen);
void tj_game_setup(const tjgame *g);          /* global position := start of g */
const char *tj_field_get(const tjgame *g, int f);   /* never NULL */
void tj_field_set(tjgame *g, int f, const char *v); /* NULL or "" unsets */
const char *tj_field_default(int f);
int tj_field_index(const char *name);         /* case-insensitive tag name, -1 if unknown */
extern const char *const tj_field_names[TJ_NFIELDS];

tjnode *tj_node_add(tjnode *parent, u64 m);    /* appended as last child */
tjnode *tj_node_find(const tjnode *parent, u64 m);
void tj_node_free(tjnode *n);                  /* n with its subtree */
void tj_node_remove(tjnode *parent, tjnode *child);
void tj_node_make_main(tjnode *n);
void tj_node_comment_set(tjnode *n, const char *s);
int tj_node_only_child(const tjnode *n);

void tj_ptr_new(void);                         /* ourPtr on ourGame, position := start */
void tj_ptr_sync(void);                        /* position := start + path[1..depth] */
void tj_ptr_forward(void);
void tj_ptr_backward(void);
void tj_ptr_goto_ref(tjptr *p);
void tj_ptr_do_move(tjptr *p, u64 m, int tree);
void tj_ptr_update(tjptr *p);
int tj_ptr_rows(tjptr *p);                     /* rebuilds the row table, returns its size */
int tj_game_plies(const tjgame *g);            /* main line length */
int tj_fen_plyoffset(const char *fen);

/* tj_pdn.c */
char *tj_utf8_clean(const char *b, int n);     /* valid UTF-8 copy: bad bytes as Latin-1, NULs dropped */
int tj_utf8_next(const unsigned char *s, int *len); /* code point of the sequence at s, Latin-1 fallback */
char *tj_utf8_put(char *o, int cp);            /* appends cp as UTF-8, returns the end */
tjgame *tj_pdn_read(const char *s, int n);     /* n-th game fully parsed, NULL if none */
int tj_pdn_headers(tjgames *gs, const char *s);/* header-only games appended; 0 if corrupt */
int tj_pdn_save(const tjptr *p, const char *path);

#endif

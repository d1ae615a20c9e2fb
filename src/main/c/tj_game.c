/* tj_game.c - game records, move tree, the pointer (ourPtr) and its row table */
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "tj_game.h"

tjgame *tj_our_game;
tjptr tj_our_ptr;

const char *const tj_field_names[TJ_NFIELDS] = { "Event", "Site", "Date", "Round", "White", "Black",
    "Result", "WhiteElo", "BlackElo", "ECO", "FEN", "Variant", "PlyCount", "GameType" };
static const char *const defaults[TJ_NFIELDS] = { "?", "?", "????.??.??", "?", "?", "?", "*" };

static char *dup(const char *s) { return s && *s ? strdup(s) : NULL; }

tjgame *tj_game_new(void)
{
    tjgame *g = calloc(1, sizeof *g);
    g->root = calloc(1, sizeof *g->root);
    return g;
}

void tj_game_reset(tjgame *g, const char *fen)
{
    int f;
    if (!g) return;
    for (f = 0; f < TJ_NFIELDS; f++) { free(g->field[f]); g->field[f] = NULL; }
    free(g->start);
    g->start = dup(fen);
    tj_node_free(g->root);
    g->root = calloc(1, sizeof *g->root);
    if (g == tj_our_game) tj_ptr_new();
    else if (g == tj_our_ptr.game) tj_ptr_update(&tj_our_ptr);
}

void tj_game_setup(const tjgame *g)
{
    const char *f = g ? (g->field[TJ_FEN_FIELD] ? g->field[TJ_FEN_FIELD] : g->start) : NULL;
    if (!f || !tj_setup_fen(f)) tj_setup_start();
}

const char *tj_field_get(const tjgame *g, int f)
{
    return g && f >= 0 && f < TJ_NFIELDS && g->field[f] ? g->field[f] : "";
}

void tj_field_set(tjgame *g, int f, const char *v)
{
    if (!g || f < 0 || f >= TJ_NFIELDS) return;
    free(g->field[f]);
    g->field[f] = dup(v);
}

const char *tj_field_default(int f)
{
    return f >= 0 && f < TJ_NFIELDS && defaults[f] ? defaults[f] : "";
}

int tj_field_index(const char *name)
{
    int f;
    for (f = 0; f < TJ_NFIELDS; f++) if (!strcasecmp(name, tj_field_names[f])) return f;
    return -1;
}

/* ---- nodes ---- */

tjnode *tj_node_add(tjnode *parent, u64 m)
{
    tjnode *n = calloc(1, sizeof *n), **q = &parent->child;
    n->m = m;
    n->parent = parent;
    while (*q) q = &(*q)->sibling;
    *q = n;
    return n;
}

tjnode *tj_node_find(const tjnode *parent, u64 m)
{
    tjnode *c;
    for (c = parent->child; c; c = c->sibling) if (c->m == m) return c;
    return NULL;
}

void tj_node_free(tjnode *n)
{
    tjnode *c, *s;
    if (!n) return;
    for (c = n->child; c; c = s) { s = c->sibling; tj_node_free(c); }
    free(n->comment);
    free(n);
}

static int unlink_node(tjnode *parent, tjnode *child)
{
    tjnode **q;
    for (q = &parent->child; *q; q = &(*q)->sibling)
        if (*q == child) { *q = child->sibling; child->sibling = NULL; return 1; }
    return 0;
}

void tj_node_remove(tjnode *parent, tjnode *child)
{
    if (parent && child && unlink_node(parent, child)) tj_node_free(child);
}

void tj_node_make_main(tjnode *n)
{
    for (; n && n->parent; n = n->parent) {
        tjnode *p = n->parent;
        if (p->child != n && unlink_node(p, n)) { n->sibling = p->child; p->child = n; }
    }
}

void tj_node_comment_set(tjnode *n, const char *s)
{
    free(n->comment);
    n->comment = dup(s);
}

int tj_node_only_child(const tjnode *n)
{
    return !n->parent || (n->parent->child == n && !n->sibling);
}

int tj_game_plies(const tjgame *g)
{
    int k = 0;
    const tjnode *n;
    if (g) for (n = g->root->child; n; n = n->child) k++;
    return k;
}

/* half-move index of a start position (tj_fen_parse of the engine files) */
int tj_fen_plyoffset(const char *fen)
{
    tjpos p;
    int off = 0;
    return fen && tj_fen_parse(fen, &p, &off) ? off : 0;
}

/* ---- pointer ---- */

static void path_push(tjptr *p, tjnode *n)
{
    if (p->len == p->cap) p->path = realloc(p->path, (p->cap = p->cap * 2 + 64) * sizeof *p->path);
    p->path[p->len++] = n;
}

/* keep path[0..len-1], then follow first children to a leaf */
static void path_cut(tjptr *p, int len)
{
    tjnode *n;
    p->len = len;
    for (n = p->path[len - 1]->child; n; n = n->child) path_push(p, n);
}

static void ptr_init(tjptr *p, tjgame *g)
{
    p->game = g;
    p->len = p->depth = 0;
    path_push(p, g->root);
    path_cut(p, 1);
}

void tj_ptr_new(void)
{
    if (!tj_our_game) tj_our_game = tj_game_new();
    ptr_init(&tj_our_ptr, tj_our_game);
    tj_game_setup(tj_our_game);
}

static void replay(const tjptr *p)
{
    int i;
    tj_game_setup(p->game);
    for (i = 1; i <= p->depth; i++) {
        tj_movegen();
        if (!tj_play(p->path[i]->m)) break;
    }
    tj_movegen();
}

void tj_ptr_sync(void)
{
    if (tj_our_ptr.game) replay(&tj_our_ptr);
    else { tj_setup_start(); tj_movegen(); }
}

void tj_ptr_forward(void)
{
    tjptr *p = &tj_our_ptr;
    if (!p->game || p->depth >= p->len - 1) return;
    p->depth++;
    tj_movegen();
    if (tj_ply != p->depth - 1 || !tj_play(p->path[p->depth]->m)) { replay(p); return; }
    tj_movegen();
}

void tj_ptr_backward(void)
{
    tjptr *p = &tj_our_ptr;
    if (!p->game) { tj_setup_start(); return; }
    if (p->depth > 0 && tj_ply == p->depth) { p->depth--; tj_undo(); tj_movegen(); return; }
    if (p->depth > 0) p->depth--;
    replay(p);
}

void tj_ptr_goto_ref(tjptr *p)
{
    if (!p->game) return;
    tj_ptr_update(p);
    p->depth = p->len - 1;
    replay(p);
}

static int is_child(const tjnode *parent, const tjnode *n)
{
    const tjnode *c;
    for (c = parent->child; c; c = c->sibling) if (c == n) return 1;
    return 0;
}

void tj_ptr_update(tjptr *p)
{
    int k;
    if (!p->game) return;
    if (p->path[0] != p->game->root) { ptr_init(p, p->game); return; }
    for (k = 1; k < p->len && is_child(p->path[k - 1], p->path[k]); k++) ;
    if (p->depth > k - 1) p->depth = k - 1;
    path_cut(p, k);
}

void tj_ptr_do_move(tjptr *p, u64 m, int tree)
{
    tjnode *cur, *c;
    if (!p->game || !m) return;
    cur = p->path[p->depth];
    if (!(c = tj_node_find(cur, m))) {
        if (!tree) while (cur->child) tj_node_remove(cur, cur->child);
        c = tj_node_add(cur, m);
    }
    if (p->depth + 1 >= p->len || p->path[p->depth + 1] != c) {
        p->len = p->depth + 1;
        path_push(p, c);
        path_cut(p, p->len);
    }
    p->depth++;
}

/* row table of the column notation, mirroring NotationViewController */
static void row_add(tjptr *p, int v)
{
    if (p->nrows == p->rcap) p->rows = realloc(p->rows, (p->rcap = p->rcap * 2 + 64) * sizeof *p->rows);
    p->rows[p->nrows++] = v;
}

int tj_ptr_rows(tjptr *p)
{
    int k, off, shared = 0, white;
    p->nrows = 0;
    if (!p->game) return 0;
    off = tj_plyoffset;
    if (p->path[0]->comment) row_add(p, 1);
    for (k = 1; k < p->len; k++) {
        tjnode *n = p->path[k];
        white = (off + k - 1) % 2 == 0;
        if (white || !(k > 1 && shared && n == p->path[k - 1]->child)) row_add(p, 2 * k);
        if (n->comment) row_add(p, 2 * k + 1);
        if (!tj_node_only_child(n)) row_add(p, -k);
        shared = white && tj_node_only_child(n) && !n->comment;
    }
    return p->nrows;
}

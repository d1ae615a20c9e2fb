/* tj_pdn.c - PDN reading (single games, collections, headers only) and writing; UTF-8 cleaning */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "tj_game.h"

static const char *const excl_names[] = { "", "!", "?", "!!", "!?", "?!", "??" };
static const char *const results[] = { "1-0", "0-1", "1/2-1/2", "*", "2-0", "0-2", "1-1", "0-0" };

/* ---- UTF-8 ---- */

int tj_utf8_next(const unsigned char *s, int *len)
{
    int c = s[0], n = c >= 0xF0 && c < 0xF5 ? 4 : c >= 0xE0 && c < 0xF0 ? 3 : c >= 0xC2 && c < 0xE0 ? 2 : 0;
    int i, cp = c & (0x7F >> n);
    for (i = 1; i < n; i++) {
        if ((s[i] & 0xC0) != 0x80) { n = 0; break; }
        cp = cp << 6 | (s[i] & 0x3F);
    }
    if ((n == 3 && (cp < 0x800 || (cp >= 0xD800 && cp < 0xE000))) || (n == 4 && (cp < 0x10000 || cp > 0x10FFFF))) n = 0;
    if (c < 0x80 || !n) { *len = 1; return c; }
    *len = n;
    return cp;
}

char *tj_utf8_put(char *o, int cp)
{
    if (cp < 0x80) *o++ = cp;
    else if (cp < 0x800) { *o++ = 0xC0 | cp >> 6; *o++ = 0x80 | (cp & 63); }
    else if (cp < 0x10000) { *o++ = 0xE0 | cp >> 12; *o++ = 0x80 | (cp >> 6 & 63); *o++ = 0x80 | (cp & 63); }
    else { *o++ = 0xF0 | cp >> 18; *o++ = 0x80 | (cp >> 12 & 63); *o++ = 0x80 | (cp >> 6 & 63); *o++ = 0x80 | (cp & 63); }
    return o;
}

char *tj_utf8_clean(const char *b, int n)
{
    unsigned char *s = malloc(n + 1);
    char *r = malloc(2 * n + 1), *o = r;
    int i, len;
    memcpy(s, b, n);
    s[n] = 0;
    for (i = 0; i < n; i += len) {
        if (!s[i]) { len = 1; continue; }
        o = tj_utf8_put(o, tj_utf8_next(s + i, &len));
    }
    *o = 0;
    free(s);
    return r;
}

/* ---- reader ---- */

typedef struct { tjnode *cur; int dead, played, moves, undone; } level;

typedef struct {
    const char *p;
    int corrupt, full;
    tjgame *g;
    tjnode *cur;                /* node after which the next move goes (full mode) */
    int dead, played, moves;    /* current line: after an illegal move, moves played, moves added */
    level *st;
    int sp, cap, depth;
    char *pending;              /* comment before the first move of a variation */
} rd;

static int ws(int c) { return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == '\v'; }

static void skip_ws(rd *r, const char *s0)
{
    for (;;) {
        while (ws(*r->p)) r->p++;
        if (*r->p != '%' || (r->p > s0 && r->p[-1] != '\n')) return;
        while (*r->p && *r->p != '\n') r->p++;   /* escape line */
    }
}

static void read_tag(rd *r)
{
    const char *p = r->p + 1;
    char name[32], *v;
    int n = 0, f, k = 0;
    while (*p == ' ' || *p == '\t') p++;
    while ((*p >= 'A' && *p <= 'Z') || (*p >= 'a' && *p <= 'z') || (*p >= '0' && *p <= '9') || *p == '_')
        if (n < 31) name[n++] = *p++; else p++;
    name[n] = 0;
    while (*p == ' ' || *p == '\t') p++;
    if (!n || *p != '"') goto bad;
    v = malloc(strcspn(++p, "\n") + 1);
    for (; *p && *p != '"' && *p != '\n'; p++) v[k++] = *p == '\\' && p[1] && p[1] != '\n' ? *++p : *p;
    v[k] = 0;
    if (*p++ != '"') { free(v); goto bad; }
    while (*p == ' ' || *p == '\t') p++;
    if (*p != ']') { free(v); goto bad; }
    r->p = p + 1;
    if (r->g && (f = tj_field_index(name)) >= 0)
        tj_field_set(r->g, f, f <= TJ_RESULT_FIELD && !strcmp(v, tj_field_default(f)) ? NULL : v);
    free(v);
    return;
bad:
    r->corrupt = 1;
    while (*r->p && *r->p != '\n') r->p++;
}

static void comment(rd *r, const char *s, int n)
{
    char **t, *o;
    int k;
    if (!r->full || r->dead || n <= 0) return;
    t = r->sp && !r->moves ? &r->pending : &r->cur->comment;
    k = (o = *t) ? strlen(o) : 0;
    *t = realloc(o, k + n + 2);
    if (k) (*t)[k++] = ' ';
    memcpy(*t + k, s, n);
    (*t)[k + n] = 0;
}

static void var_open(rd *r)
{
    level *l;
    r->depth++;
    if (!r->full) return;
    if (r->sp == r->cap) r->st = realloc(r->st, (r->cap = r->cap * 2 + 16) * sizeof *r->st);
    l = &r->st[r->sp++];
    l->cur = r->cur; l->dead = r->dead; l->played = r->played; l->moves = r->moves; l->undone = 0;
    if (!r->dead && r->cur->parent) { tj_undo(); r->cur = r->cur->parent; l->undone = 1; }
    else r->dead = 1;
    r->played = r->moves = 0;
    free(r->pending); r->pending = NULL;
}

static void var_close(rd *r)
{
    level *l;
    if (!r->depth) { r->corrupt = 1; return; }
    r->depth--;
    if (!r->full) return;
    l = &r->st[--r->sp];
    while (r->played-- > 0) tj_undo();
    if (l->undone) { tj_movegen(); tj_play(l->cur->m); }
    r->cur = l->cur; r->dead = l->dead; r->played = l->played; r->moves = l->moves;
    free(r->pending); r->pending = NULL;
}

/* a movetext word; returns 1 at a result token (end of game) */
static int word(rd *r, const char *w)
{
    const char *s = w, *x;
    int i, k;
    u64 m;
    tjnode *c;
    for (i = 0; i < 8; i++)
        if (!strcmp(w, results[i])) {
            if (r->g && i != 3 && !r->g->field[TJ_RESULT_FIELD]) tj_field_set(r->g, TJ_RESULT_FIELD, w);
            return 1;
        }
    if (*w == '$') {
        static const int nag[] = { 0, 1, 2, 3, 6, 4, 5 };
        k = atoi(w + 1);
        if (r->full && !r->dead && r->cur->parent && k >= 1 && k <= 6) r->cur->excl = nag[k];
        return 0;
    }
    while (*s >= '0' && *s <= '9') s++;
    if (*s == '.') { while (*s == '.') s++; w = s; }
    else s = w;
    for (x = s; *x; x++) if (!strchr("0123456789-xX:!?+#", *x)) r->corrupt = 1;
    if (!*s || !r->full || r->dead) return 0;
    tj_movegen();
    i = tj_parse_move(s);
    if (i < tj_first() || i >= tj_last() || !(m = tj_move_at(i)) || !tj_play(m)) { r->dead = 1; return 0; }
    if (!(c = tj_node_find(r->cur, m))) c = tj_node_add(r->cur, m);
    r->cur = c; r->played++; r->moves++;
    if ((x = strpbrk(s, "!?")))
        for (k = 1; k < 7; k++) if (!strcmp(x, excl_names[k])) c->excl = k;
    if (r->pending) {
        if (c->comment) { char *t = r->pending; r->pending = NULL; comment(r, t, strlen(t)); free(t); }
        else { c->comment = r->pending; r->pending = NULL; }
    }
    return 0;
}

/* scans games of s; game number want is fully parsed and returned, headers of all go into gs */
static tjgame *scan(const char *s, int want, tjgames *gs, int *corrupt)
{
    rd r;
    int idx, tags, res;
    const char *s0 = s;
    char buf[64];
    memset(&r, 0, sizeof r);
    r.p = s;
    if (!strncmp(r.p, "\xEF\xBB\xBF", 3)) r.p += 3;
    for (idx = 0; ; idx++) {
        skip_ws(&r, s0);
        if (!*r.p) break;
        r.full = idx == want;
        r.g = r.full || gs ? tj_game_new() : NULL;
        if (r.g) r.g->idx = idx;
        r.depth = r.sp = r.dead = r.played = r.moves = 0;
        tags = res = 0;
        while (*r.p == '[') { read_tag(&r); tags = 1; skip_ws(&r, s0); }
        if (r.full) { tj_game_setup(r.g); r.cur = r.g->root; }
        for (;;) {
            const char *p;
            skip_ws(&r, s0);
            p = r.p;
            if (!*p || *p == '[') break;
            if (*p == '{') {
                const char *e = strchr(p + 1, '}');
                if (!e) { r.corrupt = 1; e = p + strlen(p); }
                comment(&r, p + 1, e - p - 1);
                r.p = *e ? e + 1 : e;
            } else if (*p == ';') {
                const char *e = strchr(p, '\n');
                if (!e) e = p + strlen(p);
                r.p = e;
                for (p++; p < e && ws(*p); p++) ;
                while (e > p && ws(e[-1])) e--;
                comment(&r, p, e - p);
            } else if (*p == '(') { var_open(&r); r.p++; }
            else if (*p == ')') { var_close(&r); r.p++; }
            else {
                int n = 0;
                while (*r.p && !ws(*r.p) && !strchr("{}();[", *r.p)) {
                    if ((unsigned char)*r.p < ' ') r.corrupt = 1;
                    if (n < 63) buf[n++] = *r.p;
                    r.p++;
                }
                if (!n) { r.corrupt = 1; r.p++; continue; }
                buf[n] = 0;
                if ((res = word(&r, buf))) break;
            }
        }
        if (r.depth) r.corrupt = 1;
        free(r.pending); r.pending = NULL;
        if (r.full) {
            free(r.st);
            tj_ptr_sync();
            if (tags || res || r.g->root->child || r.g->root->comment) { *corrupt = r.corrupt; return r.g; }
            tj_node_free(r.g->root); free(r.g);
            return NULL;
        }
        if (gs) {
            if (gs->n == gs->cap) gs->g = realloc(gs->g, (gs->cap = gs->cap * 2 + 16) * sizeof *gs->g);
            gs->g[gs->n++] = r.g;
        }
    }
    *corrupt = r.corrupt;
    return NULL;
}

tjgame *tj_pdn_read(const char *s, int n)
{
    int corrupt;
    return n >= 0 ? scan(s, n, NULL, &corrupt) : NULL;
}

int tj_pdn_headers(tjgames *gs, const char *s)
{
    int corrupt;
    scan(s, -1, gs, &corrupt);
    return !corrupt;
}

/* ---- writer ---- */

typedef struct { FILE *f; int col, glue, replay; } wr;

static void tok(wr *w, const char *s)
{
    int n = strlen(s);
    const char *nl = strrchr(s, '\n');
    if (w->col && !w->glue && *s != ')') {
        if (w->col + 1 + n > 79) { fputc('\n', w->f); w->col = 0; }
        else { fputc(' ', w->f); w->col++; }
    }
    fputs(s, w->f);
    w->col = nl ? (int)strlen(nl + 1) : w->col + n;
    w->glue = *s == '(';
}

static void tok_move(wr *w, const tjnode *n)
{
    char b[64];
    int i, k = 0;
    if (w->replay && __builtin_popcountll(MV_CAPS(n->m)) > 1) {
        tj_movegen();
        for (i = tj_first(); i < tj_last(); i++) {
            u64 m = tj_move_at(i);
            k += MV_FR(m) == MV_FR(n->m) && MV_TO(m) == MV_TO(n->m);
        }
    }
    if (k > 1) tj_movestr_long(n->m, b, 48); else tj_movestr(n->m, b, 48);
    strcat(b, excl_names[n->excl >= 0 && n->excl < 7 ? n->excl : 0]);
    tok(w, b);
}

static void tok_comment(wr *w, const char *c)
{
    char *b = malloc(strlen(c) + 3), *o = b;
    *o++ = '{';
    for (; *c; c++) *o++ = *c == '}' ? ')' : *c;
    strcpy(o, "}");
    tok(w, b);
    free(b);
}

static void line(wr *w, const tjnode *n, int h, int skipsib)
{
    char b[24];
    int num = 1, played = 0;
    const tjnode *s;
    for (; n; n = n->child, h++, skipsib = 0) {
        if (h % 2 == 0 || num) { sprintf(b, h % 2 ? "%d..." : "%d.", h / 2 + 1); tok(w, b); }
        num = 0;
        tok_move(w, n);
        if (n->comment) { tok_comment(w, n->comment); num = 1; }
        if (!skipsib)
            for (s = n->sibling; s; s = s->sibling) { tok(w, "("); line(w, s, h, 1); tok(w, ")"); num = 1; }
        if (w->replay) {
            tj_movegen();
            if (tj_play(n->m)) played++; else w->replay = 0;
        }
    }
    while (played--) tj_undo();
}

static int multi_capture(const tjnode *n)
{
    for (; n; n = n->sibling)
        if (__builtin_popcountll(MV_CAPS(n->m)) > 1 || multi_capture(n->child)) return 1;
    return 0;
}

int tj_pdn_save(const tjptr *p, const char *path)
{
    const tjgame *g = p->game;
    wr w = { 0 };
    int f;
    if (!g || !(w.f = fopen(path, "wb"))) return 0;
    for (f = 0; f < TJ_NFIELDS; f++) {
        const char *v = tj_field_get(g, f);
        if (!*v && f > TJ_RESULT_FIELD) continue;
        fprintf(w.f, "[%s \"", tj_field_names[f]);
        for (v = *v ? v : tj_field_default(f); *v; v++) {
            if (*v == '"' || *v == '\\') fputc('\\', w.f);
            fputc(*v == '\n' || *v == '\r' ? ' ' : *v, w.f);
        }
        fputs("\"]\n", w.f);
    }
    fputc('\n', w.f);
    if (g->root->comment) tok_comment(&w, g->root->comment);
    if ((f = w.replay = multi_capture(g->root->child))) tj_game_setup(g);
    line(&w, g->root->child, tj_fen_plyoffset(g->field[TJ_FEN_FIELD] ? g->field[TJ_FEN_FIELD] : g->start), 0);
    if (f) tj_ptr_sync();
    tok(&w, *tj_field_get(g, TJ_RESULT_FIELD) ? tj_field_get(g, TJ_RESULT_FIELD) : "*");
    fputs("\n\n", w.f);
    return fclose(w.f) == 0;
}

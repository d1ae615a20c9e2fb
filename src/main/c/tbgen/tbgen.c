/* tbgen - writes the endgame tables for up to 3 pieces that TablebasesProvider reads from the
 * app's assets: tablebases/<pieces>/<smaller side>/<p0p1p2p3><stm><kol>.tb (one "kol wins" bit
 * per index) and .xtb (one distance byte per index), indexed as TablebasesProvider.bits2index.
 * Built and run during the build from the engine's own rules code (tj_board.c, tj_movegen.c).
 * Usage: tbgen <output folder that receives tablebases/> */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include "../tj.h"

#define MAXP 3
enum { UNK = 0, WIN = 1, LOSS = 2, DRAW = 3 };

typedef struct { int size; unsigned char *val[2], *dist[2]; } table;
static table tabs[256];

static int key(const int p[4]) { return ((p[0] * 4 + p[1]) * 4 + p[2]) * 4 + p[3]; }

static long choose(int n, int k) {
    long v1 = 1, v2 = 1;
    if (n < k) return 0;
    while (k > 0) { v1 *= n--; v2 *= k--; }
    return v1 / v2;
}

static int kn(const int p[4], int s) { return p[s] == 0 ? 1 : 3 * p[s + 2] + 1; }

static long tsize(const int p[4]) {
    long r = 1; int n = TJ_N;
    for (int i = 0; i < 4; i++) { r *= choose(n, p[i]); n -= p[i]; }
    return r * kn(p, 0) * kn(p, 1);
}

/* TablebasesProvider.bits2index without rotation; bb = {wp, bp, wq, bq}, ep = {epsq0, epsq1, tn0, tn1} */
static long index_of(const int p[4], const u64 bb[4], const int ep[4]) {
    long c[4], a[4], ind = 0; int n = TJ_N, oa = 0; u64 og = 0;
    for (int i = 0; i < 4; i++) { c[i] = choose(n, p[i]); n -= p[i]; }
    for (int j = 0; j < 4; j++) {
        long v = 0;
        if (p[j] > 0) {
            int k = p[j]; n = TJ_N - oa;
            for (int s = TJ_N - 1; s >= 0; s--)
                if (!((og >> s) & 1)) {
                    n--;
                    if ((bb[j] >> s) & 1) { v += choose(n, k); k--; }
                }
        }
        a[j] = v; og |= bb[j]; oa += p[j];
    }
    for (int i = 0; i < 4; i++) ind = ind * c[i] + a[i];
    for (int s = 0; s < 2; s++) {
        ind *= kn(p, s);
        if (ep[s] != NIL_SQUARE) {
            int q = 0;
            for (int sq = 0; sq < ep[s]; sq++) if ((bb[2 + s] >> sq) & 1) q++;
            ind += q * 3 + 1 + (ep[2 + s] - 1);
        }
    }
    return ind;
}

static void counts_of(const tjpos *t, int p[4], u64 bb[4], int ep[4]) {
    bb[0] = t->wp; bb[1] = t->bp; bb[2] = t->wq; bb[3] = t->bq;
    for (int i = 0; i < 4; i++) p[i] = __builtin_popcountll(bb[i]);
    ep[0] = t->epsq[0]; ep[1] = t->epsq[1]; ep[2] = t->transnum[0]; ep[3] = t->transnum[1];
}

/* value of the global position from its side to move, looked up in solved tables */
static int lookup(int *d) {
    int p[4], ep[4]; u64 bb[4];
    counts_of(&tj_pos, p, bb, ep);
    table *t = &tabs[key(p)];
    long i = index_of(p, bb, ep);
    int v = t->val[tj_pos.side][i];
    *d = t->dist[tj_pos.side][i];
    /* two kings against one: a win that the seven-move rule cuts off is a draw */
    if (v != DRAW && v != UNK && tj_rule15(&tj_pos) && tj_pos.rule15ply < *d) { v = DRAW; *d = 0; }
    return v;
}

static void solve(const int p[4]) {
    table *t = &tabs[key(p)];
    long size = tsize(p);
    t->size = (int)size;
    long nedge = 0, cap = size * 2 * 16; int maxext = 0;
    long *child = malloc(sizeof(long) * cap);          /* internal: (side<<40)|index; external: -(1+code) */
    long *start = malloc(sizeof(long) * (2 * size + 1));
    for (int s = 0; s < 2; s++) {
        t->val[s] = calloc(size, 1); t->dist[s] = calloc(size, 1);
    }
    char *valid = calloc(2 * size, 1);
    /* enumerate placements */
    int sq[MAXP], grp[MAXP], np = 0;
    for (int j = 0; j < 4; j++) for (int k = 0; k < p[j]; k++) grp[np++] = j;
    long *pos_of = malloc(sizeof(long) * 2 * size); /* encoded placement for each index */
    memset(pos_of, 0xff, sizeof(long) * 2 * size);
    int idx[MAXP] = {0};
    /* iterate all ordered tuples of distinct squares, keep those ascending inside a group */
    long total = 1; for (int i = 0; i < np; i++) total *= TJ_N;
    for (long code = 0; code < total; code++) {
        long c = code; u64 bb[4] = {0, 0, 0, 0}, all = 0; int ok = 1;
        for (int i = 0; i < np; i++) { idx[i] = c % TJ_N; c /= TJ_N; }
        for (int i = 0; i < np && ok; i++) {
            sq[i] = idx[i];
            if ((all >> sq[i]) & 1) ok = 0;
            if (i > 0 && grp[i] == grp[i - 1] && sq[i] <= sq[i - 1]) ok = 0;
            if (grp[i] == 0 && sq[i] < 5) ok = 0;          /* white man on its crowning row */
            if (grp[i] == 1 && sq[i] >= 45) ok = 0;        /* black man on its crowning row */
            all |= 1ULL << sq[i]; bb[grp[i]] |= 1ULL << sq[i];
        }
        if (!ok) continue;
        /* counted king options per side */
        int opts[2][1 + 3 * MAXP][2], no[2];
        for (int s = 0; s < 2; s++) {
            no[s] = 1; opts[s][0][0] = NIL_SQUARE; opts[s][0][1] = 0;
            if (p[s] > 0)
                for (int q = 0; q < TJ_N; q++)
                    if ((bb[2 + s] >> q) & 1)
                        for (int n = 1; n <= 3; n++) { opts[s][no[s]][0] = q; opts[s][no[s]][1] = n; no[s]++; }
        }
        for (int a = 0; a < no[0]; a++) for (int b = 0; b < no[1]; b++) {
            int ep[4] = { opts[0][a][0], opts[1][b][0], opts[0][a][1], opts[1][b][1] };
            long i = index_of(p, bb, ep);
            for (int s = 0; s < 2; s++) {
                valid[s * size + i] = 1;
                pos_of[s * size + i] = code * 256 + a * 16 + b;
            }
        }
    }
    /* edges and immediate values */
    for (int s = 0; s < 2; s++) for (long i = 0; i < size; i++) {
        long e = s * size + i;
        start[e] = nedge;
        if (!valid[e]) { t->val[s][i] = DRAW; continue; }
        long code = pos_of[e] / 256; int a = (pos_of[e] / 16) % 16, b = pos_of[e] % 16;
        memset(&tj_pos, 0, sizeof tj_pos);
        for (int k = 0; k < np; k++) {
            int q = code % TJ_N; code /= TJ_N;
            u64 bit = 1ULL << q;
            if (grp[k] == 0) tj_pos.wp |= bit; else if (grp[k] == 1) tj_pos.bp |= bit;
            else if (grp[k] == 2) tj_pos.wq |= bit; else tj_pos.bq |= bit;
        }
        for (int side = 0; side < 2; side++) {
            int o = side ? b : a, cnt = 0;
            tj_pos.epsq[side] = NIL_SQUARE; tj_pos.transnum[side] = 0;
            if (o > 0)
                for (int q = 0; q < TJ_N; q++)
                    if ((((side ? tj_pos.bq : tj_pos.wq) >> q) & 1) && ++cnt == (o - 1) / 3 + 1) {
                        tj_pos.epsq[side] = q; tj_pos.transnum[side] = (o - 1) % 3 + 1; break;
                    }
        }
        tj_pos.side = s;
        tj_pos.rule15ply = 255;
        tj_ply = 0;
        int score;
        if (tj_exact_eval(&score) && score == 0) { t->val[s][i] = DRAW; continue; }
        tj_movegen();
        if (tj_first() == tj_last()) { t->val[s][i] = LOSS; continue; }
        for (int m = tj_first(); m < tj_last(); m++) {
            if (nedge >= cap) { cap *= 2; child = realloc(child, sizeof(long) * cap); }
            tj_play(tj_move_at(m));
            int cp[4], cep[4]; u64 cbb[4];
            counts_of(&tj_pos, cp, cbb, cep);
            if (key(cp) == key(p))   /* same material: the table holds the plain distance */
                child[nedge++] = ((long)tj_pos.side << 40) | index_of(cp, cbb, cep);
            else {
                int d, v;
                if (cp[tj_pos.side] + cp[tj_pos.side + 2] == 0) { v = LOSS; d = 0; }
                else v = lookup(&d);
                child[nedge++] = -(1 + (v * 256 + d));
                if (d > maxext) maxext = d;
            }
            tj_undo();
        }
    }
    start[2 * size] = nedge;
    /* passes by distance; once a pass changes nothing and no outside child is farther, none will */
    for (int d = 1; d < 256; d++) {
        int changed = 0;
        for (int s = 0; s < 2; s++) for (long i = 0; i < size; i++) {
            if (t->val[s][i] != UNK) continue;
            long e = s * size + i; int win = 0, allwin = 1, maxd = 0;
            for (long k = start[e]; k < start[e + 1]; k++) {
                int v, cd;
                if (child[k] < 0) { long x = -child[k] - 1; v = x / 256; cd = x % 256; }
                else { int cs = child[k] >> 40; long ci = child[k] & ((1L << 40) - 1);
                       v = tabs[key(p)].val[cs][ci]; cd = tabs[key(p)].dist[cs][ci]; }
                if (v == LOSS && cd + 1 <= d) win = 1;
                if (v != WIN || cd + 1 > d) allwin = 0; else if (cd + 1 > maxd) maxd = cd + 1;
            }
            if (win) { t->val[s][i] = WIN; t->dist[s][i] = d; changed = 1; }
            else if (allwin && maxd == d) { t->val[s][i] = LOSS; t->dist[s][i] = d; changed = 1; }
        }
        if (!changed && d > maxext) break;
    }
    for (int s = 0; s < 2; s++) for (long i = 0; i < size; i++) if (t->val[s][i] == UNK) t->val[s][i] = DRAW;
    free(child); free(start); free(valid); free(pos_of);
}

static void write_files(const char *out, const int p[4]) {
    table *t = &tabs[key(p)];
    int total = p[0] + p[1] + p[2] + p[3];
    int n0 = p[0] + p[2], n1 = p[1] + p[3];
    char dir[1024], path[1100];
    snprintf(dir, sizeof dir, "%s/tablebases/%d/%d", out, total, n0 < n1 ? n0 : n1);
    char cmd[1200]; snprintf(cmd, sizeof cmd, "mkdir -p '%s'", dir);
    if (system(cmd) != 0) exit(1);
    for (int s = 0; s < 2; s++) {
        int rot = p[2] < p[3] || (p[2] == p[3] && (p[0] < p[1] || (p[0] == p[1] && s == 1)));
        if (rot) continue;
        for (int kol = 0; kol < 2; kol++) {
            unsigned char *bits = calloc(t->size / 8 + 1, 1);
            for (long i = 0; i < t->size; i++) {
                int v = t->val[s][i];
                if ((v == WIN && kol == s) || (v == LOSS && kol != s)) bits[i / 8] |= 1 << (i % 8);
            }
            snprintf(path, sizeof path, "%s/%d%d%d%d%c%c.tb", dir, p[0], p[1], p[2], p[3], s ? 'b' : 'w', kol ? 'b' : 'w');
            FILE *f = fopen(path, "wb"); fwrite(bits, 1, t->size / 8 + 1, f); fclose(f);
            snprintf(path, sizeof path, "%s/%d%d%d%d%c%c.xtb", dir, p[0], p[1], p[2], p[3], s ? 'b' : 'w', kol ? 'b' : 'w');
            f = fopen(path, "wb"); fwrite(t->dist[s], 1, t->size, f); fclose(f);
            free(bits);
        }
    }
}

int main(int argc, char **argv) {
    if (argc < 2) { fprintf(stderr, "usage: tbgen <folder>\n"); return 2; }
    tj_init();
    /* fewer pieces first, then fewer men (a crowning leads to more kings) */
    for (int total = 1; total <= MAXP; total++)
        for (int men = 0; men <= total; men++)
            for (int a = 0; a <= men; a++)
                for (int c = 0; c <= total - men; c++) {
                    int p[4] = { a, men - a, c, total - men - c };
                    solve(p);
                    write_files(argv[1], p);
                }
    return 0;
}

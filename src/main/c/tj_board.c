/* tj_board.c - squares, direction rays, the global position and FEN text */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include "tj.h"

tjpos tj_pos;
int tj_ply, tj_plyoffset, tj_variant;

const signed char tj_sqx[TJ_N] = {1,3,5,7,9,0,2,4,6,8,1,3,5,7,9,0,2,4,6,8,1,3,5,7,9,0,2,4,6,8,
    1,3,5,7,9,0,2,4,6,8,1,3,5,7,9,0,2,4,6,8};
const signed char tj_sqy[TJ_N] = {9,9,9,9,9,8,8,8,8,8,7,7,7,7,7,6,6,6,6,6,5,5,5,5,5,4,4,4,4,4,
    3,3,3,3,3,2,2,2,2,2,1,1,1,1,1,0,0,0,0,0};
signed char tj_ray[TJ_N][8][10];

static const int dirx[8] = {1, -1, 1, -1, 2, -2, 0, 0};
static const int diry[8] = {1, 1, -1, -1, 0, 0, 2, -2};

int tj_sq(int x, int y)
{
    if (x < 0 || x > 9 || y < 0 || y > 9 || (x + y) % 2) return -1;
    return (9 - y) * 5 + x / 2;
}

__attribute__((constructor)) static void tj_tables(void)
{
    for (int s = 0; s < TJ_N; s++)
        for (int d = 0; d < 8; d++) {
            int x = tj_sqx[s], y = tj_sqy[s], k = 0, t;
            while ((t = tj_sq(x += dirx[d], y += diry[d])) >= 0) tj_ray[s][d][k++] = t;
            while (k < 10) tj_ray[s][d][k++] = -1;
        }
}

int tj_rule15(const tjpos *p)
{
    int w = __builtin_popcountll(p->wq), b = __builtin_popcountll(p->bq);
    return !p->wp && !p->bp && ((w == 2 && b == 1) || (w == 1 && b == 2));
}

/* epsq only for a king of a side that still has men; rule15ply from N moves made by the strong side */
static void fixup(tjpos *p, int n15)
{
    for (int s = 0; s < 2; s++) {
        u64 men = s ? p->bp : p->wp, kings = s ? p->bq : p->wq;
        if (!men || p->epsq[s] >= TJ_N || !(kings >> p->epsq[s] & 1) || p->transnum[s] < 1) {
            p->epsq[s] = NIL_SQUARE; p->transnum[s] = 0;
        } else if (p->transnum[s] > 3) p->transnum[s] = 3;
    }
    p->rule15ply = 0;
    if (tj_rule15(p)) {
        int strong = __builtin_popcountll(p->wq) == 2 ? 0 : 1;
        if (n15 < 0 || n15 > 7) n15 = 0;
        p->rule15ply = 2 * (7 - n15) - (p->side == strong);
        if (p->rule15ply < 0) p->rule15ply = 0;
    }
}

static void put(tjpos *p, int sq, int c)
{
    u64 b = 1ULL << sq;
    if (c == 'w') p->wp |= b; else if (c == 'W') p->wq |= b;
    else if (c == 'b') p->bp |= b; else p->bq |= b;
}

/* PDN form "W:W31,32,K10:B1,2,3-5" */
static int fen_pdn(const char *f, tjpos *p, int *plyoffset)
{
    while (*f == ' ' || *f == '"' || *f == '[') f++;
    int c = toupper((unsigned char)*f);
    if ((c != 'W' && c != 'B') || f[1] != ':') return 0;
    p->side = c == 'B';
    *plyoffset = p->side;
    for (f++; *f == ':';) {
        c = toupper((unsigned char)*++f);
        if (c != 'W' && c != 'B') { while (*f && *f != ':') f++; continue; }
        f++;
        for (;;) {
            while (*f == ' ' || *f == ',') f++;
            int king = 0;
            if (*f == 'K' || *f == 'k') { king = 1; f++; }
            if (!isdigit((unsigned char)*f)) break;
            int a = strtol(f, (char **)&f, 10), b = a;
            if (*f == '-' && isdigit((unsigned char)f[1])) b = strtol(f + 1, (char **)&f, 10);
            if (a < 1 || b > TJ_N || a > b) return 0;
            for (; a <= b; a++) put(p, a - 1, c == 'W' ? (king ? 'W' : 'w') : (king ? 'B' : 'b'));
        }
        while (*f && *f != ':') f++;
    }
    if ((p->wp | p->wq) & (p->bp | p->bq)) return 0;
    fixup(p, 0);
    return 1;
}

int tj_fen_parse(const char *fen, tjpos *p, int *plyoffset)
{
    memset(p, 0, sizeof *p);
    p->epsq[0] = p->epsq[1] = NIL_SQUARE;
    if (!fen) return 0;
    while (*fen == ' ' || *fen == '\n' || *fen == '\t') fen++;
    if (strlen(fen) > 2 && (fen[1] == ':' || (fen[0] == '"' && fen[2] == ':'))) return fen_pdn(fen, p, plyoffset);
    int sq = 0, rows = 0;
    const char *f = fen;
    for (; *f && *f != ' '; f++) {
        if (*f == '/') { if (++rows > 9) return 0; sq = 5 * rows; }
        else if (*f >= '1' && *f <= '9') sq += *f - '0';
        else if (strchr("wbWB", *f)) { if (sq >= TJ_N) return 0; put(p, sq++, *f); }
        else return 0;
        if (sq > TJ_N) return 0;
    }
    char fs[4][16] = {"w", "1", "-", "-"};
    sscanf(f, "%15s %15s %15s %15s", fs[0], fs[1], fs[2], fs[3]);
    p->side = fs[0][0] != 'w' && fs[0][0] != 'W';
    int mv = atoi(fs[1]);
    if (mv < 1) mv = 1;
    *plyoffset = 2 * (mv - 1) + p->side;
    int n15 = 0;
    for (int s = 0; s < 2; s++) {
        char *c = strchr(fs[2 + s], ':');
        if (c) { p->epsq[s] = atoi(fs[2 + s]) - 1; p->transnum[s] = atoi(c + 1); }
        else if (s == 0 && isdigit((unsigned char)fs[2][0])) n15 = atoi(fs[2]);
        if (p->epsq[s] < 0) p->epsq[s] = NIL_SQUARE;
    }
    fixup(p, n15);
    return 1;
}

void tj_init(void)
{
    tj_variant = 0;
    tj_setup_start();
}

void tj_setup_start(void)
{
    tj_setup_fen("bbbbb/////////wwwww w 1 - -");
}

int tj_setup_fen(const char *fen)
{
    tjpos p;
    int off = 0;
    if (!tj_fen_parse(fen, &p, &off)) return 0;
    tj_pos = p;
    tj_plyoffset = off;
    tj_ply = 0;
    tj_movegen();
    return 1;
}

void tj_board2fen(char *buf, int size)
{
    char s[128];
    int n = 0, e = 0;
    for (int sq = 0; sq < TJ_N; sq++) {
        u64 b = 1ULL << sq;
        char c = tj_pos.wp & b ? 'w' : tj_pos.wq & b ? 'W' : tj_pos.bp & b ? 'b' : tj_pos.bq & b ? 'B' : 0;
        if (c) { if (e) s[n++] = '0' + e; e = 0; s[n++] = c; } else e++;
        if (sq % 5 == 4) { if (e) s[n++] = '0' + e; e = 0; if (sq < TJ_N - 1) s[n++] = '/'; }
    }
    n += sprintf(s + n, " %c %d", tj_pos.side ? 'b' : 'w', (tj_plyoffset + tj_ply) / 2 + 1);
    if (tj_rule15(&tj_pos)) n += sprintf(s + n, " %d -", 7 - (tj_pos.rule15ply + 1) / 2);
    else for (int i = 0; i < 2; i++)
        if (tj_pos.epsq[i] != NIL_SQUARE) n += sprintf(s + n, " %d:%d", tj_pos.epsq[i] + 1, tj_pos.transnum[i]);
        else n += sprintf(s + n, " -");
    snprintf(buf, size, "%s", s);
}

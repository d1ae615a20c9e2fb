/* tj_search.c - evaluation and iterative-deepening alpha-beta on a private copy of the position */
#include <stdio.h>
#include <string.h>
#include "tj.h"

#define MAXD 64
#define TT_SIZE (1 << 16)

int tj_strength_depth = -1;
int (*tj_stop_cb)(void);
void (*tj_report_cb)(int depth, const char *s);

static int allowed = -1, t0, stopped;
static long nodes;
static u64 pv[MAXD][MAXD], zob[4][TJ_N], zside, tt[TT_SIZE], ttkey[TT_SIZE];
static int pvlen[MAXD], hh[TJ_N][TJ_N];

void tj_set_allowed_time(void)
{
    if (tj_use_clock) {
        int s = tj_pos.side, rem = tj_clock_get(s), inc = tj_clock_type >= 1 && tj_clock_type <= 3 ? tj_time_inc[s] : 0;
        int t = rem / 20 + inc * 3 / 4;
        if (t > rem / 3) t = rem / 3;
        allowed = t < 50 ? 50 : t;
    } else allowed = tj_time_move > 0 ? tj_time_move * 1000 : -1;
}

static u64 hash(const tjpos *p)
{
    u64 h = p->side ? zside : 0, b[4] = {p->wp, p->wq, p->bp, p->bq};
    for (int t = 0; t < 4; t++)
        for (u64 x = b[t]; x; x &= x - 1) h ^= zob[t][__builtin_ctzll(x)];
    for (int s = 0; s < 2; s++)
        if (p->epsq[s] != NIL_SQUARE) h ^= zob[s * 2][p->epsq[s]] * (p->transnum[s] + 7);
    return h ^ (u64)p->rule15ply * 0x9E3779B97F4A7C15ULL;
}

static int eval(const tjpos *p)
{
    int sc[2] = {0, 0};
    u64 men[2] = {p->wp, p->bp};
    for (int s = 0; s < 2; s++) {
        for (u64 x = men[s]; x; x &= x - 1) {
            int q = __builtin_ctzll(x), adv = s ? 9 - tj_sqy[q] : tj_sqy[q], cx = tj_sqx[q];
            sc[s] += 100 + adv * adv + (cx >= 2 && cx <= 7 ? 4 : 0);
        }
        sc[s] += 320 * __builtin_popcountll(s ? p->bq : p->wq);
    }
    int v = sc[p->side] - sc[!p->side];
    return p->wp || p->bp ? v : v / 4;
}

static void check_stop(void)
{
    if ((allowed >= 0 && tj_time() - t0 >= allowed) || (tj_stop_cb && tj_stop_cb())) stopped = 1;
}

static int ab(const tjpos *p, int depth, int alpha, int beta, int ply)
{
    u64 mv[TJ_MAXMOVES];
    pvlen[ply] = ply;
    if ((++nodes & 1023) == 0) check_stop();
    if (stopped) return 0;
    if (tj_rule15(p) && p->rule15ply <= 0) return 0;
    int n = tj_gen(p, mv);
    if (!n) return -TJ_WIN + ply;
    int cap = MV_CAPS(mv[0]) != 0;
    if (ply >= MAXD - 1 || (depth <= 0 && !cap)) return eval(p);
    if (!cap && !p->wp && !p->bp && tj_draw_1v1(p)) return 0;
    u64 h = hash(p), best = ttkey[h % TT_SIZE] == h ? tt[h % TT_SIZE] : 0;
    for (int i = 0; i < n; i++) {
        int bi = i, bk = -1;
        for (int j = i; j < n; j++) {
            int k = mv[j] == best ? 1 << 30 : hh[MV_FR(mv[j])][MV_TO(mv[j])];
            if (k > bk) { bk = k; bi = j; }
        }
        u64 m = mv[bi];
        mv[bi] = mv[i]; mv[i] = m;
        tjpos q = *p;
        tj_make(&q, m);
        int v = -ab(&q, n == 1 ? depth : depth - 1, -beta, -alpha, ply + 1);
        if (stopped) return 0;
        if (v > alpha) {
            alpha = v;
            pv[ply][ply] = m;
            memcpy(&pv[ply][ply + 1], &pv[ply + 1][ply + 1], (pvlen[ply + 1] - ply - 1) * sizeof(u64));
            pvlen[ply] = pvlen[ply + 1];
            ttkey[h % TT_SIZE] = h; tt[h % TT_SIZE] = m;
            if (v >= beta) {
                if (!MV_CAPS(m)) hh[MV_FR(m)][MV_TO(m)] += depth * depth;
                return v;
            }
        }
    }
    return alpha;
}

static void report(int d, int score)
{
    char s[512];
    int n;
    if (score > TJ_WIN - 200) n = snprintf(s, sizeof s, "%d: win in %d", d, (TJ_WIN - score + 1) / 2);
    else if (score < -TJ_WIN + 200) n = snprintf(s, sizeof s, "%d: loss in %d", d, (TJ_WIN + score) / 2);
    else n = snprintf(s, sizeof s, "%d: %+.2f", d, score / 100.0);
    for (int i = 0; i < pvlen[0] && i < 12 && n < (int)sizeof s - 16; i++) {
        s[n++] = ' ';
        tj_movestr(pv[0][i], s + n, sizeof s - n);
        n += strlen(s + n);
    }
    if (tj_report_cb) tj_report_cb(d, s);
}

int tj_search(int *score)
{
    tjpos root = tj_pos;
    int first = tj_first(), n = tj_last() - first, maxd = tj_strength_depth > 0 ? tj_strength_depth : MAXD - 8;
    u64 mv[TJ_MAXMOVES];
    int idx[TJ_MAXMOVES], best = 0, bestv = 0;
    *score = 0;
    if (n <= 1) return first;
    if (n > TJ_MAXMOVES) n = TJ_MAXMOVES;
    for (int i = 0; i < n; i++) { mv[i] = tj_move_at(first + i); idx[i] = i; }
    if (!zside) {
        u64 x = 0x2545F4914F6CDD1DULL;
        for (int t = 0; t < 4 * TJ_N + 1; t++) {
            x ^= x << 13; x ^= x >> 7; x ^= x << 17;
            if (t < 4 * TJ_N) zob[t / TJ_N][t % TJ_N] = x; else zside = x;
        }
    }
    memset(hh, 0, sizeof hh);
    t0 = tj_time(); stopped = 0; nodes = 0;
    for (int d = 1; d <= maxd; d++) {
        int alpha = -TJ_WIN - 1, bi = -1;
        for (int i = 0; i < n; i++) {
            tjpos q = root;
            tj_make(&q, mv[i]);
            int v = -ab(&q, d - 1, -TJ_WIN - 1, -alpha, 1);
            if (stopped) break;
            if (v > alpha) {
                alpha = v; bi = i;
                pv[0][0] = mv[i];
                memcpy(&pv[0][1], &pv[1][1], (pvlen[1] - 1) * sizeof(u64));
                pvlen[0] = pvlen[1];
            }
        }
        if (bi >= 0) {
            best = idx[bi]; bestv = alpha;
            for (int i = bi; i > 0; i--) { u64 m = mv[i]; int k = idx[i]; mv[i] = mv[i - 1]; idx[i] = idx[i - 1]; mv[i - 1] = m; idx[i - 1] = k; }
        }
        if (stopped) break;
        report(d, alpha);
        if (alpha > TJ_WIN - 200 || alpha < -TJ_WIN + 200) break;
        if (allowed >= 0 && tj_time() - t0 > allowed / 2) break;
        check_stop();
        if (stopped) break;
    }
    *score = bestv;
    return first + best;
}

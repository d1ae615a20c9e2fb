/* tj_movegen.c - Frisian move generation, make/undo, the per-ply move stack and move text */
#include <stdio.h>
#include <string.h>
#include "tj.h"

#define BIT(s) (1ULL << (s))
#define POP(b) __builtin_popcountll(b)
#define GEN_CAP (1 << 17)

typedef struct { u64 occ, enemy, ek, *out; int from, king, n, best; } capst;

/* keep only the sequences of highest value (king 199, man 100), a king's capture first on a tie */
static void cap_add(capst *c, int to, u64 caps)
{
    int key = (POP(caps & c->ek) * 199 + POP(caps & ~c->ek) * 100) * 2 + c->king;
    if (key < c->best) return;
    if (key > c->best) { c->best = key; c->n = 0; }
    u64 m = MV_MAKE(c->from, to, caps);
    for (int i = 0; i < c->n; i++) if (c->out[i] == m) return;
    if (c->n < TJ_MAXMOVES) c->out[c->n++] = m;
}

static int can_jump(const capst *c, int a, u64 caps)
{
    return (c->enemy & BIT(a)) && !(caps & BIT(a));
}

static void cap_man(capst *c, int sq, u64 caps)
{
    int any = 0;
    for (int d = 0; d < 8; d++) {
        int a = tj_ray[sq][d][0], b = tj_ray[sq][d][1];
        if (b >= 0 && can_jump(c, a, caps) && !(c->occ & BIT(b))) { any = 1; cap_man(c, b, caps | BIT(a)); }
    }
    if (!any && caps) cap_add(c, sq, caps);
}

static void cap_king(capst *c, int sq, u64 caps)
{
    int any = 0;
    for (int d = 0; d < 8; d++) {
        const signed char *r = tj_ray[sq][d];
        int k = 0;
        while (r[k] >= 0 && !(c->occ & BIT(r[k]))) k++;
        if (r[k] < 0 || !can_jump(c, r[k], caps)) continue;
        for (int j = k + 1; r[j] >= 0 && !(c->occ & BIT(r[j])); j++) { any = 1; cap_king(c, r[j], caps | BIT(r[k])); }
    }
    if (!any && caps) cap_add(c, sq, caps);
}

int tj_gen(const tjpos *p, u64 *out)
{
    int s = p->side;
    u64 men = s ? p->bp : p->wp, kings = s ? p->bq : p->wq, occ = p->wp | p->wq | p->bp | p->bq;
    capst c = { 0, s ? p->wp | p->wq : p->bp | p->bq, s ? p->wq : p->bq, out, 0, 0, 0, 0 };
    for (int sq = 0; sq < TJ_N; sq++) {
        if (!((men | kings) & BIT(sq))) continue;
        c.from = sq; c.occ = occ & ~BIT(sq); c.king = (kings & BIT(sq)) != 0;
        if (c.king) cap_king(&c, sq, 0); else cap_man(&c, sq, 0);
    }
    if (c.n) return c.n;
    int n = 0;
    for (int sq = 0; sq < TJ_N; sq++) {
        if (men & BIT(sq)) {
            for (int d = s ? 2 : 0; d < (s ? 4 : 2); d++) {
                int t = tj_ray[sq][d][0];
                if (t >= 0 && !(occ & BIT(t))) out[n++] = MV_MAKE(sq, t, 0);
            }
        } else if (kings & BIT(sq)) {
            if (men && p->transnum[s] >= 3 && p->epsq[s] == sq) continue;
            for (int d = 0; d < 4; d++)
                for (const signed char *r = tj_ray[sq][d]; *r >= 0 && !(occ & BIT(*r)) && n < TJ_MAXMOVES; r++)
                    out[n++] = MV_MAKE(sq, *r, 0);
        }
    }
    return n;
}

void tj_make(tjpos *p, u64 m)
{
    int s = p->side, fr = MV_FR(m), to = MV_TO(m), was15 = tj_rule15(p);
    u64 caps = MV_CAPS(m);
    u64 *men = s ? &p->bp : &p->wp, *kings = s ? &p->bq : &p->wq;
    int king = (*kings & BIT(fr)) != 0;
    if (s) { p->wp &= ~caps; p->wq &= ~caps; } else { p->bp &= ~caps; p->bq &= ~caps; }
    if (king) { *kings &= ~BIT(fr); *kings |= BIT(to); }
    else { *men &= ~BIT(fr); if (tj_sqy[to] == (s ? 0 : 9)) *kings |= BIT(to); else *men |= BIT(to); }
    if (king && !caps) {
        p->transnum[s] = p->epsq[s] == fr ? (p->transnum[s] < 3 ? p->transnum[s] + 1 : 3) : 1;
        p->epsq[s] = to;
    } else { p->epsq[s] = NIL_SQUARE; p->transnum[s] = 0; }
    for (int i = 0; i < 2; i++)
        if (!(i ? p->bp : p->wp) || p->epsq[i] >= TJ_N || !((i ? p->bq : p->wq) & BIT(p->epsq[i]))) {
            p->epsq[i] = NIL_SQUARE; p->transnum[i] = 0;
        }
    p->side = !s;
    if (!tj_rule15(p)) p->rule15ply = 0;
    else if (was15) { if (p->rule15ply > 0) p->rule15ply--; }
    else p->rule15ply = (POP(p->wq) == 2) == (p->side == 0) ? 13 : 14;
}

/* ---- the global TSCP-style move stack ---- */
static u64 gen_dat[GEN_CAP];
static int first_move[TJ_MAXPLY + 2];
static tjpos hist[TJ_MAXPLY];

void tj_movegen(void)
{
    u64 tmp[TJ_MAXMOVES];
    int n = tj_gen(&tj_pos, tmp), f = first_move[tj_ply];
    if (f + n > GEN_CAP) n = 0;
    memcpy(gen_dat + f, tmp, n * sizeof(u64));
    first_move[tj_ply + 1] = f + n;
}

int tj_first(void) { return first_move[tj_ply]; }
int tj_last(void) { return first_move[tj_ply + 1]; }
u64 tj_move_at(int i) { return i >= 0 && i < tj_last() ? gen_dat[i] : 0; }

int tj_play(u64 m)
{
    u64 own = tj_pos.side ? tj_pos.bp | tj_pos.bq : tj_pos.wp | tj_pos.wq;
    u64 occ = tj_pos.wp | tj_pos.wq | tj_pos.bp | tj_pos.bq;
    if (!m || tj_ply >= TJ_MAXPLY - 1 || MV_FR(m) >= TJ_N || MV_TO(m) >= TJ_N || !(own & BIT(MV_FR(m)))
        || (MV_TO(m) != MV_FR(m) && (occ & BIT(MV_TO(m))))) return 0;
    hist[tj_ply] = tj_pos;
    tj_make(&tj_pos, m);
    tj_ply++;
    first_move[tj_ply + 1] = first_move[tj_ply];
    return 1;
}

void tj_undo(void)
{
    if (tj_ply > 0) tj_pos = hist[--tj_ply];
}

/* ---- capture paths (animation, long notation) ---- */
typedef struct { capst c; u64 target; int to; const int *want; int nwant; int path[TJ_N + 1], best[TJ_N + 1], found; } pathst;

static void path_dfs(pathst *ps, int sq, u64 caps, int k)
{
    if (ps->found) return;
    ps->path[k] = sq;
    if (caps == ps->target && sq == ps->to) {
        if (!ps->want || (ps->nwant == k && !memcmp(ps->want, ps->path + 1, k * sizeof(int)))) {
            memcpy(ps->best, ps->path, (k + 1) * sizeof(int)); ps->found = k;
        }
        return;
    }
    for (int d = 0; d < 8; d++) {
        const signed char *r = tj_ray[sq][d];
        int j = 0;
        if (ps->c.king) while (r[j] >= 0 && !(ps->c.occ & BIT(r[j]))) j++;
        if (r[j] < 0 || !(ps->target & BIT(r[j])) || !can_jump(&ps->c, r[j], caps)) continue;
        for (int l = j + 1; r[l] >= 0 && !(ps->c.occ & BIT(r[l])); l++) {
            path_dfs(ps, r[l], caps | BIT(r[j]), k + 1);
            if (!ps->c.king) break;
        }
    }
}

int tj_move_path(const tjpos *p, u64 m, const int *want, int nwant, int *path)
{
    int fr = MV_FR(m), s = p->side;
    path[0] = fr; path[1] = MV_TO(m);
    if (!MV_CAPS(m)) return want && (nwant != 1 || want[0] != MV_TO(m)) ? 0 : 1;
    pathst ps;
    memset(&ps, 0, sizeof ps);
    ps.c.occ = (p->wp | p->wq | p->bp | p->bq) & ~BIT(fr);
    ps.c.enemy = s ? p->wp | p->wq : p->bp | p->bq;
    ps.c.king = ((s ? p->bq : p->wq) & BIT(fr)) != 0;
    ps.target = MV_CAPS(m); ps.to = MV_TO(m); ps.want = want; ps.nwant = nwant;
    path_dfs(&ps, fr, 0, 0);
    if (ps.found) memcpy(path, ps.best, (ps.found + 1) * sizeof(int));
    return ps.found ? ps.found : (want ? 0 : 1);
}

/* ---- move text ---- */
void tj_movestr(u64 m, char *buf, int size)
{
    snprintf(buf, size, "%d%c%d", MV_FR(m) + 1, MV_CAPS(m) ? 'x' : '-', MV_TO(m) + 1);
}

void tj_movestr_long(u64 m, char *buf, int size)
{
    int path[TJ_N + 1], k = tj_move_path(&tj_pos, m, NULL, 0, path), n;
    if (!MV_CAPS(m)) { tj_movestr(m, buf, size); return; }
    n = snprintf(buf, size, "%d", path[0] + 1);
    for (int i = 1; i <= k && n < size; i++) n += snprintf(buf + n, size - n, "x%d", path[i] + 1);
}

int tj_parse_move(const char *s)
{
    int num[TJ_N + 2], n = 0;
    while (s && *s && !strchr("!?${(", *s) && n < TJ_N + 2) {
        if (*s >= '0' && *s <= '9') {
            int v = 0;
            while (*s >= '0' && *s <= '9') v = v * 10 + *s++ - '0';
            num[n++] = v - 1;
        } else if (strchr("-xX: \t\r\n", *s)) s++;
        else return tj_last();
    }
    if (n < 2) return tj_last();
    for (int i = 0; i < n; i++) if (num[i] < 0 || num[i] >= TJ_N) return tj_last();
    for (int i = tj_first(); i < tj_last(); i++) {
        u64 m = gen_dat[i];
        int path[TJ_N + 1];
        if (MV_FR(m) != num[0] || MV_TO(m) != num[n - 1]) continue;
        if (n == 2 || tj_move_path(&tj_pos, m, num + 1, n - 1, path)) return i;
    }
    return tj_last();
}

/* ---- draws by rule ---- */
int tj_draw_1v1(const tjpos *p)
{
    u64 mv[TJ_MAXMOVES], rep[TJ_MAXMOVES];
    if (p->wp || p->bp || POP(p->wq) != 1 || POP(p->bq) != 1) return 0;
    int n = tj_gen(p, mv);
    if (n && MV_CAPS(mv[0])) return 0;
    int safe = 0;
    for (int i = 0; i < n; i++) {
        tjpos q = *p;
        tj_make(&q, mv[i]);
        int k = tj_gen(&q, rep);
        if (!k) return 0;
        if (!MV_CAPS(rep[0])) safe = 1;
    }
    return safe;
}

int tj_exact_eval_pos(const tjpos *p, int *score)
{
    u64 mv[TJ_MAXMOVES];
    *score = 0;
    if (!tj_gen(p, mv)) { *score = -TJ_WIN; return 1; }
    return (tj_rule15(p) && p->rule15ply <= 0) || tj_draw_1v1(p);
}

int tj_exact_eval(int *score)
{
    return tj_exact_eval_pos(&tj_pos, score);
}

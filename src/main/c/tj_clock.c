/* tj_clock.c - Time(), the game clock (5 types), time settings and player types */
#include <pthread.h>
#include <time.h>
#include "tj.h"

int tj_clock_type, tj_use_clock, tj_time_init[2], tj_time_inc[2], tj_time_move, tj_player[2];
static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static int ctime_[2], cside, crunning;
static long long cstart, base;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

int tj_time(void)
{
    if (!base) base = now_ms() - 1;
    return (int)(now_ms() - base);
}

void tj_clock_init(void)
{
    pthread_mutex_lock(&mx);
    tj_clock_type = tj_use_clock = crunning = cside = 0;
    tj_time_init[0] = tj_time_init[1] = ctime_[0] = ctime_[1] = 180000;
    tj_time_inc[0] = tj_time_inc[1] = 0;
    tj_time_move = 5;
    tj_player[0] = 0; tj_player[1] = 1;
    pthread_mutex_unlock(&mx);
    tj_time();
}

/* live time of side after el ms of the running side's move (mutex held) */
static int live(int side, long long el)
{
    if (!crunning) return ctime_[side];
    if (side == cside) {
        if (tj_clock_type == 3) el = el > tj_time_inc[side] ? el - tj_time_inc[side] : 0;
        return (int)(ctime_[side] - el);
    }
    return tj_clock_type == 4 ? (int)(ctime_[side] + el) : ctime_[side];
}

static long long commit(void)
{
    long long t = now_ms(), el = crunning ? t - cstart : 0;
    int a = live(0, el), b = live(1, el);
    ctime_[0] = a; ctime_[1] = b;
    cstart = t;
    return el;
}

int tj_clock_get(int side)
{
    pthread_mutex_lock(&mx);
    int t = live(side & 1, crunning ? now_ms() - cstart : 0);
    pthread_mutex_unlock(&mx);
    return t;
}

void tj_clock_set_type(int t)
{
    pthread_mutex_lock(&mx);
    commit();
    tj_clock_type = t < 0 || t > 4 ? 0 : t;
    pthread_mutex_unlock(&mx);
}

void tj_clock_set_time(int side, int t)
{
    pthread_mutex_lock(&mx);
    commit();
    ctime_[side & 1] = t;
    pthread_mutex_unlock(&mx);
}

void tj_clock_run(int on)
{
    pthread_mutex_lock(&mx);
    commit();
    crunning = on;
    pthread_mutex_unlock(&mx);
}

int tj_clock_running(void) { return crunning; }

void tj_clock_set_side(int side)
{
    pthread_mutex_lock(&mx);
    commit();
    cside = side & 1;
    pthread_mutex_unlock(&mx);
}

void tj_clock_swap(void)
{
    pthread_mutex_lock(&mx);
    long long el = commit();
    if (crunning) {
        int inc = tj_time_inc[cside];
        if (tj_clock_type == 1) ctime_[cside] += inc;
        else if (tj_clock_type == 2) ctime_[cside] += el < inc ? (int)el : inc;
    }
    cside = !cside;
    pthread_mutex_unlock(&mx);
}

/*
 * Operations that the puzzle grid and the board use on a puzzle set: choosing the current puzzle,
 * reading it, marking it solved, and saving or loading progress.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

public interface PuzzlesModel
{
    public EPD epd();
    public String title();
    public String hint();
    public void setCurrent(int current);
    public int  current();
    public int  count();
    public boolean hasNext();
    public void next();
    public void reset();
    public void solved();
    public boolean isSolved(int num);
    public void save(Context context);
    public void load(Context context);
}

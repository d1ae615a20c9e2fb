package eu.ixnoria.lib.foundation;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Each stack entry is either a Command or an ArrayList grouping, and groupings may nest.
 */
public class NSUndoManager {
    public interface Command {
        void redo();
        void undo();
    }

    private ArrayList<Object> undoStack = new ArrayList<>();
    private ArrayList<Object> redoStack = new ArrayList<>();
    private int               level     = 0;
    private boolean           isUndoing = false;
    private boolean           isRedoing = false;

//    Executes the command and records it for undo.
    public void register(Command command)
    {
        command.redo();
        mergeToUndoStack(command);
        // A new action discards everything undone before it, so redo cannot replay onto a changed
        // state.
        resetRedoStack();
    }

//    Signals the beginning of a new grouping of undoable operations.
    public void beginUndoGrouping()
    {
        // The new group sits on top of the undo stack; mergeToUndoStack relies on that while level
        // is above 0.
        addToUndoStack(new ArrayList<>());
        ++level;
    }

//    Returns true if the receiver has redoable actions on its redo stack.
    public boolean canRedo()
    {
        return (redoStack.size() > 0);
    }

//    Returns true if the receiver has undoable actions on its undo stack.
    public boolean canUndo()
    {
        return (undoStack.size() > 0);
    }

//    Ends the current grouping; a nested grouping is merged into its enclosing one.
    public void endUndoGrouping()
    {
        --level;
        // At the outermost level the finished group stays on the undo stack as one entry. An empty
        // group still makes canUndo true.
        if (level > 0)
        {
            ArrayList<Object> array = (ArrayList<Object>)undoStack.remove(undoStack.size() - 1);
            mergeToUndoStack(array);
        }
    }

//    Executes the change registered as the most recent redo operation.
    public void redo()
    {
        if (canRedo() == true)
        {
            Object  array  = redoStack.remove(redoStack.size() - 1);
            isRedoing = true;
            redo(array);
            isRedoing = false;
            // The redone entry, group included, returns to the undo stack as one unit.
            addToUndoStack(array);
        }
    }

    public void redo(Object object)
    {
        if (object instanceof  Command)
        {
            Command command = (Command)object;
            command.redo();
        }
        else
        {
            ArrayList<Object>   array = (ArrayList<Object>)object;
            ListIterator<Object> iterator = array.listIterator();
            while (iterator.hasNext())
            {
                Object listElement = iterator.next();
                redo(listElement);
            }
        }
    }

//    Returns the current level of undo grouping.
    public int groupingLevel()
    {
        return (level);
    }

//    Indicates if the undo manager is currently processing a redo operation.
    public boolean redoing()
    {
        return (isRedoing);
    }

//    Clears the receiver's undo stacks.
    public void removeAllActions()
    {
        // Resetting level also abandons any open grouping.
        undoStack.clear();
        redoStack.clear();
        level       = 0;
        isUndoing   = false;
        isRedoing   = false;
    }

    public String undoActionName()
    {
        return ("");
    }

    public String redoActionName()
    {
        return ("");
    }

    private void resetRedoStack()
    {
        redoStack.clear();
    }

    private void addToUndoStack(Object object)
    {
        undoStack.add(object);
    }

    private void mergeToUndoStack(Object object)
    {
        if (level > 0)
        {
            // merge when group
            ArrayList<Object> array = (ArrayList<Object>)undoStack.get(undoStack.size() - 1);
            array.add(object);
        }
        else
        {
            // when non group then add
            undoStack.add(object);
        }
    }

    private void addToRedoStack(Object object)
    {
        redoStack.add(object);
    }

//    Executes the change registered as the most recent undo operation.
    public void undo()
    {
        if (canUndo() == false)
        {
            return;
        }
        Object  array  = undoStack.remove(undoStack.size() - 1);
        isUndoing = true;
        undo(array);
        isUndoing = false;
        addToRedoStack(array);
    }

    public void undo(Object object)
    {
        if (object instanceof  Command)
        {
            Command command = (Command)object;
            command.undo();
        }
        else
        {
            ArrayList<Object>   array = (ArrayList<Object>)object;
            // Groups are undone last-first, the reverse of redo's first-last order.
            ListIterator<Object> iterator = array.listIterator(array.size());
            while (iterator.hasPrevious())
            {
                Object listElement = iterator.previous();
                undo(listElement);
            }
        }
    }

//    Indicates if the undo manager is currently processing an undo operation.
    public boolean undoing()

    {
        return (isUndoing);
    }
}

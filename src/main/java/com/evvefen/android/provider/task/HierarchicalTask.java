package com.evvefen.android.provider.task;

import android.os.Parcel;

/**
 * Hierarchical Task Type.
 */
public abstract class HierarchicalTask extends Task {

    /**
     * Id of the parent task; zero or negative means no parent, as hasParent shows.
     */
    public int parentId;
    public int indent;

    /**
     * Constructor.
     *
     * @param name         The name of the task.
     * @param color        The color of the task.
     * @param date        The date of the task.
     * @param id           The task id.
     * @param provider    Task Provider.
     * @param parentId    The id of the parent task.
     * @param indent      The indentation level.
     */
    public HierarchicalTask(String name, int color, long date, int id, TaskProvider provider, int parentId, int indent) {

        super(name, color, date, id, provider);

        this.parentId = parentId;
        this.indent = indent;
    }

    /**
     * Check if the task has parent.
     *
     * @return True if the parent id is positive.
     */
    public boolean hasParent() {
        return parentId > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parent state is written first and the Parcel constructor reads it back in the same
        // order, so the two must change together.
        super.writeToParcel(dest, flags);

        dest.writeInt(this.parentId);
        dest.writeInt(this.indent);
    }

    protected HierarchicalTask(Parcel in) {

        super(in);

        this.parentId = in.readInt();
        this.indent = in.readInt();
    }

}

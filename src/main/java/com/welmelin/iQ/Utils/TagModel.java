package com.welmelin.iQ.Utils;

/**
 * One hashtag with its selection state in the hashtag popups.
 */
public class TagModel {
    private int id;
    private String name;
    private boolean selected;
    private boolean applied;
    private boolean drag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setIsApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Whether the row is swiped open; rows are bound closed.
     */
    public boolean isDrag() {
        return drag;
    }
}

/*
 * Mutable holder for one work line while the task screen edits it. Summary, hours, date and the
 * active flag can change; the local id, the user id and the user name are fixed at construction. A
 * removal is recorded by clearing the active flag, not by dropping the object.
 */
package com.briroto.odoo.projectpanda.addons.tasks;

/**
 * One work line as the task screen shows and edits it. workLineId is the local row id, 0 for a line
 * added on the screen; date is shown as "MM/dd/yyyy HH:mm:ss"; userId is the server id of the user
 * who logged it; an inactive line was deleted on the screen.
 */
public class ProjectTaskWorkRow {
    private final int workLineId;
    private String workSummary;
    private float hours;
    private String date;
    /**
     * Fixed together with userName at construction, since no setters exist for them.
     */
    private final int userId;
    private final String userName;
    private boolean isActive;

    public ProjectTaskWorkRow(int workLineId, String workSummary, float hours, String date, int userId,
                              String userName, boolean isActive) {
        this.workLineId = workLineId;
        this.workSummary = workSummary;
        this.hours = hours;
        this.date = date;
        this.userId = userId;
        this.userName = userName;
        this.isActive = isActive;
    }

    public int getWorkLineId() {
        return workLineId;
    }

    public String getWorkSummary() {
        return workSummary;
    }

    public void setWorkSummary(String workSummary) {
        this.workSummary = workSummary;
    }

    public float getHours() {
        return hours;
    }

    public void setHours(float hours) {
        this.hours = hours;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}

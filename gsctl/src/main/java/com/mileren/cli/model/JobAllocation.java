/*
 * Immutable record of a job id, a task id and how many allocations that task is expected to have.
 * The constructor sets all three values once, and afterwards they can only be read.
 */
package com.mileren.cli.model;

public class JobAllocation {
    private String jobId;
    private String taskId;
    private int expectedAllocations;

    public JobAllocation(String jobId, String taskId, int expectedAllocations) {
        this.jobId = jobId;
        this.taskId = taskId;
        this.expectedAllocations = expectedAllocations;
    }

    public String getJobId() {
        return jobId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getExpectedAllocations() {
        return expectedAllocations;
    }
}

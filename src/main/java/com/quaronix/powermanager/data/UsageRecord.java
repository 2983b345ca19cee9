/*
 * Mutable record for one package: a display label and four long values for start, end, used and
 * total time, stored as given by the setters with nothing keeping them consistent with each other.
 */
package com.quaronix.powermanager.data;

public class UsageRecord {

	private String label;
	private String packageName;
	private long startTime;
	private long endTime;
	private long usedTime;
	private long totalTime;

	public UsageRecord(String packageName) {
		super();
		this.packageName = packageName;
		// The label shows the package name until setLabel replaces it.
		this.label = packageName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(long usedTime) {
		this.usedTime = usedTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

}

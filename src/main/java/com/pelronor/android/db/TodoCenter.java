/*
 * Holds the summary of one approval task as it arrives, all fields text. With no serialVersionUID,
 * Java derives one from the fields, so changing them breaks reading older serialized copies.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * 待办中心的一条审批任务 (getTodoCenter 的 spList 一项), handed to the detail screen as the
 * "approval" extra.
 */
public class TodoCenter implements Serializable {
	private String id;
	private String title;
	private String startDate;
	private String todoCenterType;
	private String taskUrgency;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getTodoCenterType() {
		return todoCenterType;
	}
	public void setTodoCenterType(String todoCenterType) {
		this.todoCenterType = todoCenterType;
	}
	public void setTaskUrgency(String taskUrgency) {
		this.taskUrgency = taskUrgency;
	}
}

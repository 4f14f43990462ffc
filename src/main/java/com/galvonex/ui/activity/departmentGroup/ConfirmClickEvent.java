package com.galvonex.ui.activity.departmentGroup;

/**
 * Bus event posted when the confirm row of the department group list is tapped.
 */
public class ConfirmClickEvent {
}

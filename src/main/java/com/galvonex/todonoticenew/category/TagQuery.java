package com.galvonex.todonoticenew.category;

import java.util.List;

public class TagQuery {
    public int todoType;
    public int queryTodoType;
    public List<TodoCategory> list;
}

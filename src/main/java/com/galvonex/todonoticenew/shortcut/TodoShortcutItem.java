package com.galvonex.todonoticenew.shortcut;

import com.galvonex.language.LanguageSettings;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class TodoShortcutItem implements IProguardKeeper, Serializable {

    private String name;
    private String nameEn;
    private int todoType;

    public String getDisplayName() {
        // An unset language counts as Chinese, so name is shown; any other language gets nameEn.
        if (LanguageSettings.getLanguage() == null || LanguageSettings.isChinese()) {
            return name;
        } else {
            return nameEn;
        }
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getTodoType() {
        return todoType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }
}

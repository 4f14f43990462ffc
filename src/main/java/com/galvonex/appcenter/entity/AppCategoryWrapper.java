package com.galvonex.appcenter.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code come from both fields, and from AppCategoryEntity's own equals.
 */
@EqualsAndHashCode
@ToString
public class AppCategoryWrapper {

    public enum ViewType {
        BOUTIQUE, NORMAL
    }

    @Setter
    @Getter
    private ViewType mViewType;
    @Setter
    @Getter
    private AppCategoryEntity mAppCategoryEntity;

}

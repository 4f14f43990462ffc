/*
 * Pairs a category entity with a BOUTIQUE or NORMAL view type. The m prefix makes Lombok name the
 * accessors getViewType and getAppCategoryEntity, and equality covers both fields.
 */
package com.galvonex.appcenter.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@EqualsAndHashCode
@ToString
@Accessors(prefix = "m")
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

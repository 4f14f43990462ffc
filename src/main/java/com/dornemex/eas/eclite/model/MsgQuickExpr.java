/*
 * A serializable pair of expression text and person id. equals and hashCode both use the two
 * fields through the null-safe Objects helpers, so instances work as set or map keys.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 重复回复
 */
public class MsgQuickExpr implements Serializable {
    public String expr;
    public String personId;

    public MsgQuickExpr(String expr, String personId) {
        this.expr = expr;
        this.personId = personId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance never equals a plain one.
        if (o == null || getClass() != o.getClass()) return false;
        MsgQuickExpr that = (MsgQuickExpr) o;
        return Objects.equals(expr, that.expr) &&
                Objects.equals(personId, that.personId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expr, personId);
    }

    @Override
    public String toString() {
        return "MsgQuickExpr{" +
                "expr='" + expr + '\'' +
                ", personId='" + personId + '\'' +
                '}';
    }
}

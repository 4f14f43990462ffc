/*
 * A base for RecyclerView holders that receive an untyped payload and bind it only when it matches
 * the subclass's type argument. bind runs convertData and then bindItem. A null payload or a
 * mismatched one logs a warning and skips binding.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.log.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseCommonViewHolder<Data> extends RecyclerView.ViewHolder {

    protected BaseCommonViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private Data convertData(Object source) {
        if (source == null) {
            return null;
        }

        Type type = getClass().getGenericSuperclass();
        Data result = null;
        if (type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (typeArguments != null && typeArguments.length > 0 && typeArguments[0] instanceof Class) {
                if (((Class) typeArguments[0]).isInstance(source)) {
                    result = (Data) source;
                }
            }
        }
        return result;
    }

    public void bind(Object source, int position) {
        Data data = convertData(source);
        if (data != null) {
            bindItem(data, position);
        } else {
            String error = getClass().getSimpleName() + "  convert error!";
            Logger.w("BaseCommonViewHolder", error);
        }
    }

    public abstract void bindItem(Data data, int position);
}

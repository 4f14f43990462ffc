package io.adaptivecards.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import io.adaptivecards.objectmodel.AdaptiveCard;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;
import io.adaptivecards.renderer.http.HttpRequestResult;
import io.adaptivecards.renderer.registration.CardRendererRegistration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the Adaptive Cards renderer (io.adaptivecards:adaptivecards-android), whose native
 * code cannot load on the JVM. It draws a card with plain views: TextBlock as text (bold for
 * "weight":"bolder"), FactSet as "title value" lines, Image through the registered online image
 * loader, Container, ColumnSet/Column and ActionSet with their children, and each action as a
 * button that tells the action handler. A card that requires a feature the host has not
 * registered shows its fallbackText. No inputs, media or pickers (the FragmentManager is unused).
 */
public class AdaptiveCardRenderer {
    private static final AdaptiveCardRenderer INSTANCE = new AdaptiveCardRenderer();

    public static AdaptiveCardRenderer getInstance() {
        return INSTANCE;
    }

    public RenderedAdaptiveCard render(Context context, FragmentManager fragmentManager, AdaptiveCard card,
                                       ICardActionHandler handler, HostConfig hostConfig) {
        LinearLayout root = column(context);
        RenderedAdaptiveCard rendered = new RenderedAdaptiveCard(root);
        JSONObject json = card.getJson();
        JSONObject requires = json.optJSONObject("requires");
        for (Iterator<String> it = requires == null ? null : requires.keys(); it != null && it.hasNext(); ) {
            if (!CardRendererRegistration.getInstance().getFeatureRegistration().has(it.next())) {
                root.addView(text(context, json.optString("fallbackText"), false));
                return rendered;
            }
        }
        addElements(root, json.optJSONArray("body"), rendered, handler);
        addActions(root, json.optJSONArray("actions"), rendered, handler);
        return rendered;
    }

    private void addElements(LinearLayout parent, JSONArray elements, RenderedAdaptiveCard rendered,
                             ICardActionHandler handler) {
        Context context = parent.getContext();
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            String type = element == null ? "" : element.optString("type");
            if ("TextBlock".equals(type)) {
                parent.addView(text(context, element.optString("text"), "bolder".equals(element.optString("weight"))));
            } else if ("FactSet".equals(type)) {
                JSONArray facts = element.optJSONArray("facts");
                for (int f = 0; facts != null && f < facts.length(); f++) {
                    JSONObject fact = facts.optJSONObject(f);
                    parent.addView(text(context, fact.optString("title") + " " + fact.optString("value"), false));
                }
            } else if ("Image".equals(type)) {
                parent.addView(image(context, element.optString("url")));
            } else if ("Container".equals(type) || "Column".equals(type)) {
                LinearLayout container = column(context);
                addElements(container, element.optJSONArray("items"), rendered, handler);
                parent.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            } else if ("ColumnSet".equals(type)) {
                LinearLayout row = new LinearLayout(context);
                addElements(row, element.optJSONArray("columns"), rendered, handler);
                parent.addView(row);
            } else if ("ActionSet".equals(type)) {
                addActions(parent, element.optJSONArray("actions"), rendered, handler);
            }
        }
    }

    private void addActions(LinearLayout parent, JSONArray actions, final RenderedAdaptiveCard rendered,
                            final ICardActionHandler handler) {
        for (int i = 0; actions != null && i < actions.length(); i++) {
            final BaseActionElement action = BaseActionElement.of(actions.optJSONObject(i));
            Button button = new Button(parent.getContext());
            button.setText(action.GetTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        handler.onAction(action, rendered);
                    }
                }
            });
            parent.addView(button);
        }
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static TextView text(Context context, String text, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    /** The picture is fetched off the main thread by the host's loader, then shown. */
    private static ImageView image(Context context, final String url) {
        final ImageView view = new ImageView(context);
        final IOnlineImageLoader loader = CardRendererRegistration.getInstance().getOnlineImageLoader();
        if (loader != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpRequestResult<Bitmap> result = loader.loadOnlineImage(url, new GenericImageLoaderAsync());
                        final Bitmap bitmap = result == null ? null : result.getResult();
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception ignored) {
                        // the card shows without the picture
                    }
                }
            }).start();
        }
        return view;
    }
}

/*
 * Loads an HTML asset named in the start intent into a WebView under the app theme. When one or
 * more element ids are also given, the page is parsed as XML and a new html element is built. It
 * copies the root attributes, moves over the head without its Content-Type meta tags and adds a
 * new body holding only the elements with those ids. That element is then serialized back to text.
 * If parsing or serializing fails, nothing is loaded. Music is paused whenever this screen
 * resumes.
 */
package com.calnozo.dodo.info;

import app.util.AssetLoader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.GamepadClickHelper;
import app.gameutil.ThemeDrawables;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TargetApi only silences lint's API-level checks; it adds no runtime guard.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class ItemHelpActivity extends Activity {

    public static final String ASSET_EXTRA;
    public static final String DIV_ID_EXTRA;

    public Dodo app;
    public Resources resources;
    public GamepadClickHelper keyHandler;

    static
    {
        // Extra keys are the class name plus a suffix, e.g.
        // "com.calnozo.dodo.info.ItemHelpActivity.Asset".
        String prefix = ItemHelpActivity.class.getName().concat(".");

        ASSET_EXTRA = prefix + "Asset";
        DIV_ID_EXTRA = prefix + "DivId";
    }

    /**
     * Copies each attribute's name and value onto trg, overwriting any existing attribute of the
     * same name. Nodes without an attribute map, such as text nodes, copy nothing.
     */
    public static void copyAttributes(Node src, Element trg)
    {
        NamedNodeMap attributes;
        int numAttrs, i;
        Node attrNode;

        attributes = src.getAttributes();
        if (attributes == null)
        {
            return;
        }

        numAttrs = attributes.getLength();
        for (i = 0; i < numAttrs; i++)
        {
            attrNode = attributes.item(i);
            if (attrNode instanceof Attr)
            {
                Attr attr = (Attr) attrNode;
                trg.setAttribute(attr.getName(), attr.getValue());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent askIntent;
        String assetPath, tgtElemIds[];
        Object idExtra;
        String pageData[], htmlData, path;

        super.onCreate(savedInstanceState);

        app = (Dodo) getApplication();

        resources = getResources();
        Compat.adjustScaledDensity(resources);

        keyHandler =  GamepadClickHelper.create();
        askIntent = getIntent();
        setRequestedOrientation(askIntent.getIntExtra("com.calnozo.dodo.Orientation",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        setContentView(R.layout.itemhlp);

        ThemeDrawables theme = app.theme;
        ViewGroup root = findViewById(R.id.root);
        theme.resolveBackground(root, "perf_bkgr",  null, false);
        theme.applyDefaultFrame(root.findViewById(R.id.content));

        final WebView webView = findViewById(R.id.page);
        ResourceCompat.enableSmoothTransition(webView);
        ResourceCompat.setZoomControls(webView, Compat.hasMultitouch(this));

        assetPath = askIntent.getStringExtra(ASSET_EXTRA);

        idExtra = ResourceCompat.getSerializableExtraCompat(askIntent, DIV_ID_EXTRA, Serializable.class);
        // The DivId extra may be a single String, which is wrapped into a one-element array, or a
        // String array; if it is absent, tgtElemIds stays null and the whole page is shown
        // unchanged.
        tgtElemIds = (idExtra instanceof String) ? new String[] {(String) idExtra} : (String[]) idExtra;

        webView.setBackgroundColor(ResourceCompat.getColorCompat(resources, R.color.infoBkgr));

        // Element 0 holds the HTML text and element 1 the asset path used for the base URL.
        pageData = AssetLoader.loadAsset(this, assetPath);
        if (tgtElemIds != null)
        {
            path = pageData[1];
            htmlData = pageData[0];

            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = factory.newDocumentBuilder();

                // Hide entity references from the XML parser; restored after serialization
                htmlData = htmlData.replace("&","###");
                // The bytes use the platform default charset.
                ByteArrayInputStream htmlStream = new ByteArrayInputStream(htmlData.getBytes());
                Document doc = dBuilder.parse(htmlStream);

                Node node = doc.getFirstChild();

                // Skips leading non-element nodes, such as a doctype or comments, to reach the
                // root element.
                while ((node != null) && !(node instanceof Element))
                {
                    node = node.getNextSibling();
                }

                if (node != null)
                {
                    node.getNodeName().equals("html");
                }

                Element htmlElem = (Element) node;

                // The new root lives in the same document, so nodes can be moved into it directly.
                Element newHtmlElem = doc.createElement("html");
                copyAttributes(htmlElem, newHtmlElem);

                NodeList list = htmlElem.getElementsByTagName("head");
                int headCount = list.getLength();

                Element headNode = (Element) list.item(0);

                list = htmlElem.getElementsByTagName("meta");
                headCount = list.getLength();

                // The meta list is walked backwards so that removing a match does not shift the
                // indices still to be visited.
                while (--headCount >= 0)
                {

                    Element metaElem = (Element) list.item(headCount);

                    String headerKey = metaElem.getAttribute("http-equiv");

                    if ("Content-Type".equalsIgnoreCase(headerKey))
                    {
                        headNode.removeChild(metaElem);
                    }
                }
                // appendChild moves the head out of the old root into the new one.
                newHtmlElem.appendChild(headNode);

                list = htmlElem.getElementsByTagName("body");
                headCount = list.getLength();

                // The new body keeps the original body's attributes but starts empty, so only the
                // requested elements appear.
                Element bodyNode = doc.createElement("body");
                Element infoBody = (Element) list.item(0);

                copyAttributes(infoBody, bodyNode);
                newHtmlElem.appendChild(bodyNode);

                // Ids are appended in the given order; an id with no match is skipped.
                for (String id : tgtElemIds)
                {
                    Element dataDiv = doc.getElementById(id);

                    if (dataDiv != null)
                    {
                        bodyNode.appendChild(dataDiv);
                    }
                }

                TransformerFactory modifier = TransformerFactory.newInstance();
                Transformer transformer = modifier.newTransformer();

                ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
                DOMSource newHtml = new DOMSource(newHtmlElem);
                StreamResult result = new StreamResult(resultStream);

                // Only the new root subtree is serialized; the rest of the parsed document is
                // dropped.
                transformer.transform( newHtml, result );

                // The placeholder is turned back into '&' in the serialized text.
                htmlData = resultStream.toString().replace("###", "&");

                pageData = new String[]{htmlData, path};
            }
            catch(Exception ex)
            {
                // Any parse or transform failure leaves pageData null, so nothing is loaded into
                // the view.
                pageData = null;
                ex.printStackTrace();
            }
        }

        if (pageData != null)
        {
            String baseUrl;

            // Relative links and images in the page resolve against this asset folder URL.
            baseUrl = "file:///android_asset/" + pageData[1];
            // Loaded with MIME type text/html, an empty encoding string and no history URL.
            webView.loadDataWithBaseURL(baseUrl, pageData[0], "text/html", "", null);
        }

        // clearCache(true) clears both memory and disk caches of this view.
        webView.clearCache(true);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (keyHandler != null) {
            event = keyHandler.translateKey(event);
            if (event == null) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onResume() {

        super.onResume();

        // The shared player is paused on every resume, with no matching resume in this class.
        app.musicPlayer.pause();
    }

}

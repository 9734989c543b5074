package com.aldenor.orpheodroidcontroller.managers.tourml;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourMLApplication;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Holds the loaded TourML document and the current tour, and answers the look-ups of the screens.
 * Elements and attributes are matched by local name, so a "tourml:" prefix is optional.
 */
public class TourMLManager {
    private static final TourMLManager INSTANCE = new TourMLManager();

    private TourMLApplication currentApplication;
    private Tour currentTour;

    public static TourMLManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parses a document whose root holds an app-wide PropertySet and Tour elements (xml:lang, id),
     * each with a Title, a PropertySet, Stops (id, view) with their Title, PropertySet and
     * AssetRefs (id, usage), Assets (id) with their Sources (uri) and PropertySet, and Connections
     * (srcId, destId). It becomes the loaded document, with no current tour.
     */
    public TourMLApplication load(InputStream input) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(input).getDocumentElement();

        TourMLApplication application = new TourMLApplication();
        readProperties(root, application.getPropertySet());
        for (Element t : children(root, "Tour")) {
            Tour tour = new Tour(attr(t, "id"), attr(t, "lang"), text(t, "Title"));
            readProperties(t, tour.getPropertySet());
            for (Element s : children(t, "Stop")) {
                Stop stop = new Stop(attr(s, "id"), attr(s, "view"), text(s, "Title"));
                readProperties(s, stop.getPropertySet());
                for (Element ref : children(s, "AssetRef")) {
                    stop.getAssetRefList().add(new AssetRef(attr(ref, "id"), attr(ref, "usage")));
                }
                tour.getStopList().add(stop);
            }
            for (Element a : children(t, "Asset")) {
                Asset asset = new Asset(attr(a, "id"));
                for (Element source : children(a, "Source")) {
                    asset.getSourceList().add(new Source(attr(source, "uri")));
                }
                readProperties(a, asset.getPropertySet());
                tour.getAssetList().add(asset);
            }
            for (Element c : children(t, "Connection")) {
                tour.getConnectionList().add(new Connection(attr(c, "srcId"), attr(c, "destId")));
            }
            application.getTourList().add(tour);
        }
        currentApplication = application;
        currentTour = null;
        return application;
    }

    /** The loaded document, or null before one is loaded. */
    public TourMLApplication getCurrentApplication() {
        return currentApplication;
    }

    public Tour getCurrentTour() {
        return currentTour;
    }

    public void setCurrentTour(Tour tour) {
        currentTour = tour;
    }

    public Tour getTourById(String id) {
        for (Tour tour : currentApplication.getTourList()) {
            if (tour.getId() != null && tour.getId().equals(id)) return tour;
        }
        return null;
    }

    public String getProperty(TourMLApplication application, String name) {
        return application == null ? null : find(application.getPropertySet(), name);
    }

    public String getProperty(Tour tour, String name) {
        return tour == null ? null : find(tour.getPropertySet(), name);
    }

    public String getProperty(Stop stop, String name) {
        return stop == null ? null : find(stop.getPropertySet(), name);
    }

    public String getProperty(Asset asset, String name) {
        return asset == null ? null : find(asset.getPropertySet(), name);
    }

    /** The value of the first of names that the stop has, or null when it has none. */
    public String getProperty(Stop stop, List<String> names) {
        for (String name : names) {
            String value = getProperty(stop, name);
            if (value != null) return value;
        }
        return null;
    }

    /** A colour property (a decimal ARGB integer), or null when the stop lacks it. */
    public Integer getColorProperty(Stop stop, String name) {
        String value = getProperty(stop, name);
        return value == null ? null : Integer.valueOf(value);
    }

    public Stop getStopById(Tour tour, String id) {
        for (Stop stop : tour.getStopList()) {
            if (stop.getId() != null && stop.getId().equals(id)) return stop;
        }
        return null;
    }

    /** The stop whose "keycode" property is keycode, or null. */
    public Stop getStopByKeycode(Tour tour, int keycode) {
        for (Stop stop : tour.getStopList()) {
            if (String.valueOf(keycode).equals(getProperty(stop, "keycode"))) return stop;
        }
        return null;
    }

    public Asset getAssetById(Tour tour, String id) {
        for (Asset asset : tour.getAssetList()) {
            if (asset.getId() != null && asset.getId().equals(id)) return asset;
        }
        return null;
    }

    /** The first of the assets that the stop references with usage, or null. */
    public Asset getAsset(Tour tour, Stop stop, String usage) {
        List<Asset> assets = getAssets(tour, stop, usage);
        return assets.isEmpty() ? null : assets.get(0);
    }

    /** The assets that the stop references with usage, in the stop's order. */
    public List<Asset> getAssets(Tour tour, Stop stop, String usage) {
        List<Asset> result = new ArrayList<>();
        if (stop == null) return result;
        for (AssetRef ref : stop.getAssetRefList()) {
            Asset asset = getAssetById(tour, ref.getId());
            if (asset != null && usage.equals(ref.getUsage())) result.add(asset);
        }
        return result;
    }

    private static String find(PropertySet set, String name) {
        for (Property property : set.getList()) {
            if (name.equals(property.getName())) return property.getProperty();
        }
        return null;
    }

    private static void readProperties(Element element, PropertySet set) {
        for (Element properties : children(element, "PropertySet")) {
            for (Element p : children(properties, "Property")) {
                set.getList().add(new Property(attr(p, "name"), p.getTextContent().trim()));
            }
        }
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && localName.equals(node.getLocalName())) result.add((Element) node);
        }
        return result;
    }

    private static String text(Element parent, String localName) {
        List<Element> elements = children(parent, localName);
        return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
    }

    private static String attr(Element element, String localName) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName();
            if (localName.equals(name)) return attribute.getValue();
        }
        return null;
    }
}

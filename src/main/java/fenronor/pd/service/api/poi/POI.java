package fenronor.pd.service.api.poi;

import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.Polygon;

import java.io.Serializable;

/**
 * A point of interest: its id, name, type and tags, the polygon that bounds it and its center.
 * Serializable, because the current POI is stored as a Base64 string in the preferences.
 */
public class POI implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;
    private final String type;
    private final String tags;
    private final Polygon polygon;
    private final Point center;
    private final boolean special;
    private final int priority;
    private final String attributes;

    public POI(long id, String name, String type, String tags, Polygon polygon, Point center, boolean special, int priority) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.tags = tags;
        this.polygon = polygon;
        this.center = center;
        this.special = special;
        this.priority = priority;
        this.attributes = null;
    }

    /**
     * The older parser's form: the id, name, type and sub type come as one JSON attributes string,
     * which is what {@link #toString()} gives back.
     */
    public POI(long id, Polygon polygon, Point center, String attributes) {
        this.id = id;
        this.name = null;
        this.type = null;
        this.tags = null;
        this.polygon = polygon;
        this.center = center;
        this.special = false;
        this.priority = 0;
        this.attributes = attributes;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTags() {
        return tags;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public boolean isSpecial() {
        return special;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return attributes != null ? attributes : super.toString();
    }
}

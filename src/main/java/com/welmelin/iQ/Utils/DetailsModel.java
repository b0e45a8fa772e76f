/*
 * Mutable bean for one gallery image. Equality ignores everything but id and image, so toggling
 * mark or checked keeps a model findable in sets and maps. Changing id or image while the model
 * sits in a hash set or serves as a map key moves its hash and loses it there.
 */
package com.welmelin.iQ.Utils;

/**
 * One gallery image: a file path or an https URL, its EXIF data and its list state.
 * Latitude and longitude 0 mean no geotag; dateTime is "yyyy:MM:dd HH:mm:ss".
 * Two models are equal when id and image are equal; the mark and check flags don't count.
 */
public class DetailsModel {
    private int id;
    private String image;
    private String title;
    private double latitude;
    private double longitude;
    private String date;
    private String dateTime;
    /**
     * Set separately from dateTime; nothing here keeps the two in step.
     */
    private long dateMillis;
    private int cloudTag;
    private String source;
    private String hashName;
    private boolean mark;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    public int getCloudTag() {
        return cloudTag;
    }

    public void setCloudTag(int cloudTag) {
        this.cloudTag = cloudTag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getHashName() {
        return hashName;
    }

    public void setHashName(String hashName) {
        this.hashName = hashName;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and lets a subclass compare equal to a DetailsModel with the
        // same id and image.
        if (!(o instanceof DetailsModel)) {
            return false;
        }
        DetailsModel other = (DetailsModel) o;
        // A null image matches only another null image. Id 5 with null equals id 5 with null, but
        // id 5 with "a.jpg" does not equal id 5 with null.
        return id == other.id && (image == null ? other.image == null : image.equals(other.image));
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, so equal models hash alike. Id 2 with a null image
        // gives 62, and with an image gives 62 plus that string's hash, wrapping on int overflow.
        return 31 * id + (image == null ? 0 : image.hashCode());
    }
}

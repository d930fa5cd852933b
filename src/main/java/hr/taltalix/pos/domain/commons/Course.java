/*
 * Course with an id, a name and an ordinal number, mapped to Gson keys. Courses sort by ordinal,
 * with a null ordinal first, and then by name. nullCourse builds a placeholder with id 0, ordinal
 * 0 and an empty name. getLabel compares a course against that placeholder to decide whether to
 * show the label or the name.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.validation.constraints.NotNull;

public class Course implements Comparable<Course>, Serializable, Listable {

    public static final String ID_NAME = "id";
    @SerializedName(ID_NAME)
    @Basic
    @NotNull
    private Integer id;

    public static final String COURSE_NAME = "courseName";
    @SerializedName(COURSE_NAME)
    @Basic
    @NotNull
    private String value;

    public static final String ORDINAL_NUMBER_NAME = "courseOrdinalNumber";
    @SerializedName(ORDINAL_NUMBER_NAME)
    @Basic
    @NotNull
    private Integer ordinalNumber;

    /**
     * The label is transient, so Java serialization and Gson's default handling both skip it; only
     * the placeholder course uses it for display.
     */
    private transient String label;

    public Course(Integer id, String value, Integer ordinalNumber) {
        this.id = id;
        this.value = value;
        this.ordinalNumber = ordinalNumber;
    }

    public Course() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(Integer ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    /**
     * equals compares name, id and ordinal but not the label, so any course with an empty name, id
     * 0 and ordinal 0 shows its label. Any other course shows its name; for example, Course(3,
     * "Main", 2) gives "Main".
     */
    public String getLabel() {
        return this.equals(Course.nullCourse(label)) ? label : value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public static Course nullCourse (String label) {
        Course nullCourse = new Course();
        nullCourse.setOrdinalNumber(0);
        nullCourse.setId(0);
        nullCourse.setLabel(label);
        nullCourse.setValue("");

        return nullCourse;
    }

    /**
     * The ordinal decides first, so ordinal 1 "Soup" sorts before ordinal 2 "Appetizer"; only
     * equal ordinals fall back to comparing names.
     */
    @Override
    public int compareTo(Course course) {
        return ComparisonChain.start()
                .compare(
                        ordinalNumber,
                        course.getOrdinalNumber(),
                        Ordering.natural().nullsFirst())
                .compare(value, course.getValue())
                .result();
    }

    @Override
    public String getListedName() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Two courses are equal when name, id and ordinal all match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        Course course = (Course) obj;
        return course.getValue().equals(this.getValue())
                && course.getId().equals(this.getId())
                && course.getOrdinalNumber().equals(this.getOrdinalNumber());
    }

}

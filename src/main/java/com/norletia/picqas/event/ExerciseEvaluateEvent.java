package com.norletia.picqas.event;

/**
 * Posted when the student rated an exercise book or changed the rating's comment, so the lists
 * showing that book update its rating.
 */
public class ExerciseEvaluateEvent {
    /** Id of the rated exercise book. */
    public String exercise_id;
    /** The rating, 1 to 3. */
    public int type;
    /** The comment written with the rating. */
    public String comment;

    public String getExercise_id() {
        return exercise_id;
    }

    public void setExercise_id(String exercise_id) {
        this.exercise_id = exercise_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

/*
 * Carries a list of audio exercises in a public field, which stays null until a sender assigns it.
 */
package com.norletia.picqas.event;

import com.norletia.picqas.model.AudioExerciseModel;

import java.util.ArrayList;

public class AudioOwnedExericseBookDataEvent {

    public ArrayList<AudioExerciseModel.AudioExercise> list;

}

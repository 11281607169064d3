/*
 * Mutable value holding one status snapshot: title, position and duration with their text forms,
 * volume, mute, state, file name and an error. A new instance describes a server that cannot be
 * reached, and Client starts with one. StatusDispatcher uses equals to decide whether a newly
 * polled status goes to listeners.
 */
package com.norsavo.mpcremote.mpc;

/**
 * This class represents the current status of the player.
 */
public class PlayerStatus {
    /**
     * Shown as the title until a status arrives.
     */
    private String title = "Unable to contact server...";
    /**
     * timeSkip treats position and duration as the same unit and returns early when duration is 0.
     */
    private int position = 0;
    private int duration = 0;
    private String positionText = "00:00:00";
    private String durationText = "00:00:00";
    private int volume = 100;
    /**
     * Not compared in equals, so a status that differs only in its error counts as unchanged.
     */
    Exception error;
    private PlaybackState state = PlaybackState.Unavailable;
    private boolean muted = false;
    /**
     * Null until it is set; equals compares it null-safely.
     */
    private String fileName;

    public PlaybackState getState() {
        return state;
    }

    public void setPosition(int inPosition) {
        this.position = inPosition;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getTitle() {
        return title;
    }

    public void setPositionText(String positionText) {
        this.positionText = positionText;
    }

    public void setDuration(int inDuration) {
        this.duration = inDuration;
    }

    public int getPosition() {
        return position;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setVolume(int inVolume) {
        this.volume = inVolume;
    }

    public int getDuration() {
        return duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPositionText() {
        return positionText;
    }

    public String getDurationText() {
        return durationText;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PlayerStatus))
            return false;

        PlayerStatus otherStatus = (PlayerStatus) o;
        // Compares every field except error. The string fields match when both are null or equal
        // by content, so two default instances are equal.
        return getState() == otherStatus.getState() &&
                getPosition() == otherStatus.getPosition() &&
                getDuration() == otherStatus.getDuration() &&
                isMuted() == otherStatus.isMuted() &&
                getVolume() == otherStatus.getVolume() &&
                (getTitle() == null ? otherStatus.getTitle() == null : getTitle().equals(otherStatus.getTitle())) &&
                (getPositionText() == null ? otherStatus.getPositionText() == null : getPositionText().equals(otherStatus.getPositionText())) &&
                (getDurationText() == null ? otherStatus.getDurationText() == null : getDurationText().equals(otherStatus.getDurationText())) &&
                (getFileName() == null ? otherStatus.getFileName() == null : getFileName().equals(otherStatus.getFileName()));
    }

    public boolean isMuted() {
        return muted;
    }

    public int getVolume() {
        return volume;
    }

    String getFileName() {
        return fileName;
    }
}

package com.symeVex.android.lspPrep.model;

/**
 * One test of a search result (SearchTests): rating (courseCode), testName (userId), testId (startDate),
 * comments count (courseTitle), questions (userName), time (userEmail), totalAttempts, is_attempt (capacity), ttaken
 * (instructorName), handle (enrolled, 1 = in the app), analysis_link (category), is_header (priority), lock_type
 * (endDate, "0" = locked), date (location), play_as_challange (duration), section_cnt (sessionIndex), challengeId,
 * isMock (waitlist), lang (roomNumber); row state: button text (status), action button shown (active), download
 * progress shown (completed) with its percent (seatsLeft), download icon shown (flagged).
 */
public class CourseDetails {
    private String courseCode;
    private String userId;
    private String startDate;
    private String courseTitle;
    private String userName;
    private String userEmail;
    private String totalAttempts;
    private int capacity;
    private String instructorName;
    private int enrolled;
    private String category;
    private int priority;
    private String endDate;
    private String location;
    private int duration;
    private int sessionIndex;
    private String challengeId;
    private int waitlist;
    private int roomNumber;
    private String status;
    private boolean active;
    private boolean completed;
    private int seatsLeft;
    private boolean flagged;

    public String getCourseCode() { return courseCode; }
    public void setCourseCode(String courseCode) { this.courseCode = courseCode; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getCourseTitle() { return courseTitle; }
    public void setCourseTitle(String courseTitle) { this.courseTitle = courseTitle; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserEmail() { return userEmail; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public void setTotalAttempts(String totalAttempts) { this.totalAttempts = totalAttempts; }
    public int getCapacity() { return capacity; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
    public String getInstructorName() { return instructorName; }
    public void setInstructorName(String instructorName) { this.instructorName = instructorName; }
    public int getEnrolled() { return enrolled; }
    public void setEnrolled(int enrolled) { this.enrolled = enrolled; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getSessionIndex() { return sessionIndex; }
    public void setSessionIndex(int sessionIndex) { this.sessionIndex = sessionIndex; }
    public void setChallengeId(String challengeId) { this.challengeId = challengeId; }
    public int getWaitlist() { return waitlist; }
    public int getRoomNumber() { return roomNumber; }
    public void setStatus(String status) { this.status = status; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public int getSeatsLeft() { return seatsLeft; }
    public void setSeatsLeft(int seatsLeft) { this.seatsLeft = seatsLeft; }
    public boolean isFlagged() { return flagged; }
    public void setFlagged(boolean flagged) { this.flagged = flagged; }
}

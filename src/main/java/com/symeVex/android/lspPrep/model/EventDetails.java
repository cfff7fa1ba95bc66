package com.symeVex.android.lspPrep.model;

/**
 * A topic or assigned test: startDate = test_id, endDate = test_name, venue = total_ques, organizer
 * = time (s), legacyVenue = marks, priority = ttakenid ("0" = not taken), eventName = cat_id, page =
 * lang, attendees = handle (0 = web), details = analysis_link, maxRetries = is_header, duration =
 * isMock, legacyCapacity = attempted, category = cat_name, capacity = section_count, status =
 * start_date.
 */
public class EventDetails {
    private String startDate, endDate, venue, organizer, legacyVenue, priority, eventName, details, category, status;
    private int page, attendees, maxRetries, duration, legacyCapacity, capacity;

    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getVenue() { return venue; }
    public void setVenue(String venue) { this.venue = venue; }
    public String getOrganizer() { return organizer; }
    public void setOrganizer(String organizer) { this.organizer = organizer; }
    public void setLegacyVenue(String legacyVenue) { this.legacyVenue = legacyVenue; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public int getAttendees() { return attendees; }
    public void setAttendees(int attendees) { this.attendees = attendees; }
    public int getMaxRetries() { return maxRetries; }
    public void setMaxRetries(int maxRetries) { this.maxRetries = maxRetries; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setLegacyCapacity(int legacyCapacity) { this.legacyCapacity = legacyCapacity; }
    public int getCapacity() { return capacity; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
}

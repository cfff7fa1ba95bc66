package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * One test or topic row of the category screens. title = test_id, author = test_name, duration =
 * num_ques, lessonCount = total_time (s), rating = test_type (2 solutions, 4 test, 5 document),
 * subtitle = ttaken_id, progress = locked, passed = row layout, order = lang, position = handle,
 * attempts = is_header, description = mobile_site_url, url = link, sortIndex = is_challenge; for a
 * topic also imageUrl = topic_name, totalTime = topic_id and score / level / maxScore = test / pdf /
 * video counts.
 */
public class CourseDetails {
    private String title, author, caption, subtitle, footnote, description, url, summary, imageUrl, note;
    private int duration, lessonCount, rating, order, hint, position, attempts, progress, passed, sortIndex,
            totalTime, rank, score, maxScore, level, difficulty;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setFootnote(String footnote) { this.footnote = footnote; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setNote(String note) { this.note = note; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getLessonCount() { return lessonCount; }
    public void setLessonCount(int lessonCount) { this.lessonCount = lessonCount; }
    public int getRating() { return rating; }
    public void setRating(int rating) { this.rating = rating; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public void setHint(int hint) { this.hint = hint; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getAttempts() { return attempts; }
    public void setAttempts(int attempts) { this.attempts = attempts; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getPassed() { return passed; }
    public void setPassed(int passed) { this.passed = passed; }
    public int getSortIndex() { return sortIndex; }
    public void setSortIndex(int sortIndex) { this.sortIndex = sortIndex; }
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public void setRank(int rank) { this.rank = rank; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public int getMaxScore() { return maxScore; }
    public void setMaxScore(int maxScore) { this.maxScore = maxScore; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /** isMock; no reply of these screens carries it, so it stays 0. */
    public int getDifficulty() { return difficulty; }
}

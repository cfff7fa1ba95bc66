package com.symeVex.android.lspPrep.model;

/**
 * One row of a test list (Tests): test_taken_id (candidateName), id (title), test_type (note), q_ids (comment),
 * name (subject), date (candidateId), offline_online (feedback), link (answerText), button text (nationality),
 * challenge_id (legacyText), analysis_link (hint), unlocked (readingScore), total_time (speakingScore), isMock (wrong),
 * lang (skipped), section_cnt (retries), play_as_challange (questionCount), attempted (writingScore), num_ques
 * (listeningScore), handle (correct), is_header (durationMinutes), download percent (attempts); row state flags.
 */
public class ApplicationForm {
    private String candidateName;
    private String title;
    private String note;
    private String comment;
    private String subject;
    private String candidateId;
    private String feedback;
    private String answerText;
    private String nationality;
    private String legacyText;
    private String hint;
    private int readingScore;
    private int speakingScore;
    private int wrong;
    private int skipped;
    private int retries;
    private int questionCount;
    private int writingScore;
    private int listeningScore;
    private int correct;
    private int durationMinutes;
    private int attempts;
    private boolean submitted;
    private boolean legacyToggle;
    private boolean flagged;
    private boolean completed;

    public String getCandidateName() { return candidateName; }
    public void setCandidateName(String candidateName) { this.candidateName = candidateName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getCandidateId() { return candidateId; }
    public void setCandidateId(String candidateId) { this.candidateId = candidateId; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    public String getAnswerText() { return answerText; }
    public void setAnswerText(String answerText) { this.answerText = answerText; }
    public String getNationality() { return nationality; }
    public void setNationality(String nationality) { this.nationality = nationality; }
    public void setLegacyText(String legacyText) { this.legacyText = legacyText; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public int getReadingScore() { return readingScore; }
    public void setReadingScore(int readingScore) { this.readingScore = readingScore; }
    public int getSpeakingScore() { return speakingScore; }
    public void setSpeakingScore(int speakingScore) { this.speakingScore = speakingScore; }
    public int getWrong() { return wrong; }
    public void setWrong(int wrong) { this.wrong = wrong; }
    public int getSkipped() { return skipped; }
    public void setSkipped(int skipped) { this.skipped = skipped; }
    public int getRetries() { return retries; }
    public void setRetries(int retries) { this.retries = retries; }
    public int getQuestionCount() { return questionCount; }
    public void setQuestionCount(int questionCount) { this.questionCount = questionCount; }
    public int getWritingScore() { return writingScore; }
    public void setWritingScore(int writingScore) { this.writingScore = writingScore; }
    public int getListeningScore() { return listeningScore; }
    public void setListeningScore(int listeningScore) { this.listeningScore = listeningScore; }
    public int getCorrect() { return correct; }
    public void setCorrect(int correct) { this.correct = correct; }
    public int getDurationMinutes() { return durationMinutes; }
    public void setDurationMinutes(int durationMinutes) { this.durationMinutes = durationMinutes; }
    public int getAttempts() { return attempts; }
    public void setAttempts(int attempts) { this.attempts = attempts; }
    public boolean isSubmitted() { return submitted; }
    public void setSubmitted(boolean submitted) { this.submitted = submitted; }
    public void setLegacyToggle(boolean legacyToggle) { this.legacyToggle = legacyToggle; }
    public boolean isFlagged() { return flagged; }
    public void setFlagged(boolean flagged) { this.flagged = flagged; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
}

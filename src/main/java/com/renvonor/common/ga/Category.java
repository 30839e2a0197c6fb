/*
 * Names the event categories used for analytics hits. Each constant holds a display string, and
 * GAUtil sends that string through getValue as the event category. The constant names and their
 * strings differ in places, so reports show the string rather than the name. For example, Recover
 * reports as "Recover Password Dialog".
 */
package com.renvonor.common.ga;

/**
 * Google Analytics
 *
 */
public enum Category {
    Sample("Sample"),
    Login("Login"), Change_Password("Change Password"), Search("Search"), Logout("Logout"),
    Payment("Payment"), Comment("Comment"), Signup("SignUp"), Recover("Recover Password Dialog"),
    Social("Social"), Gift("Gift"), Reward("Reward"), Request_Talent("Request Talent"), Enter_Room("Enter Room"),
    Stream("Stream"), Error("Error"), Orientation("Orientation"),Follow("Follow Talent"),Share("Share Talent"),
    Message("Message"), Gomalotto_Page("Gomalotto Page"), Gomalotto_Buy("Gomalotto Buy Balls"),Notification("Notification"),
    Agency_Quit("Agency Quit"), Join_Agency("Join Agency"), Recharge("Recharge"),Buy_VIP("Buy VIP"),
    Buy_CAR("Buy CAR"), Add_Album("Add Album"), Delete_Album("Delete Album"), Update("Update"), Feedback("Feedback"),
    Report("Report"), Returning_User("Returning User"), New_User("New User"),Broadcast("Broadcast"),
    Wifi_One_Key_Connect("Wifi One Key Connect"),Watch("Watch");
    
    /**
     * Fixed display string given to the constructor. getValue returns it unchanged for use as the
     * event category.
     */
    private String value;
    Category(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }
}

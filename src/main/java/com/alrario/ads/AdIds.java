/*
 * Holds the ad slot ids as static string arrays and lists, and picks one primary id at random.
 * AdManager.initDataConfig registers the adIds and backupAdIds arrays with the ad SDK. The two
 * list builders each return a new list of the same ten primary ids, 8601 to 8610.
 */
package com.alrario.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdIds {

  public static String[] adIds = {
    "8613",
    "8614",
    "8615",
    "8616",
    "8601",
    "8602",
    "8603",
    "8604",
    "8605",
    "8606",
    "8607",
    "8608",
    "8609",
    "8610",
    "8611",
    "8612",
    "8617",
    "8618",
    "8619",
    "8620",
    "8621",
    "8622",
    "8623",
    "8624",
    "8625",
    "8626",
    "8627",
    "8628",
    "8629"
  };

  public static String[] backupAdIds = {"9001", "9002", "9003", "9011", "9012", "9013"};

  public static List<String> getPrimaryAdIds() {
    List<String> primaryAdIds = new ArrayList<>();
    primaryAdIds.add("8601");
    primaryAdIds.add("8602");
    primaryAdIds.add("8603");
    primaryAdIds.add("8604");
    primaryAdIds.add("8605");
    primaryAdIds.add("8606");
    primaryAdIds.add("8607");
    primaryAdIds.add("8608");
    primaryAdIds.add("8609");
    primaryAdIds.add("8610");
    return primaryAdIds;
  }

  public static List<String> getBackupPrimaryAdIds() {
    List<String> backupPrimaryAdIds = new ArrayList<>();
    backupPrimaryAdIds.add("8601");
    backupPrimaryAdIds.add("8602");
    backupPrimaryAdIds.add("8603");
    backupPrimaryAdIds.add("8604");
    backupPrimaryAdIds.add("8605");
    backupPrimaryAdIds.add("8606");
    backupPrimaryAdIds.add("8607");
    backupPrimaryAdIds.add("8608");
    backupPrimaryAdIds.add("8609");
    backupPrimaryAdIds.add("8610");
    return backupPrimaryAdIds;
  }

  public static String randomPrimaryAdId() {
    List<String> primaryAdIds = getPrimaryAdIds();
    // Builds a new list and draws a uniform index in 0..9, so each of the ten primary ids is
    // equally likely. A new Random is made on every call.
    return primaryAdIds.get(new Random().nextInt(primaryAdIds.size()));
  }
}

/**
 * Keeps the app-wide language settings in WoFApp's static fields. setLanguage maps an index 0..4
 * to a two-letter code, the same languageIndex and a puzzleCategory. getLoadingText reads
 * languageIndex back to pick a loading label. setStatus turns an optional status string into the
 * more-games mode and decides whether the language may be chosen.
 */
public final class LanguageHelper
{
    // Sets game language to one of the 5 language codes
    public static void setLanguage(int languageInt)
    {
        switch(languageInt) {
            case 0: // English
                    WoFApp.language = "en";
                    WoFApp.languageIndex = 0;
					WoFApp.puzzleCategory = 0;
                    break;
            case 1: // French
                    WoFApp.language = "fr";
                    WoFApp.languageIndex = 1;
					WoFApp.puzzleCategory = 0;
                    break;
            case 2: // Italian
                    WoFApp.language = "it";
                    WoFApp.languageIndex = 2;
					WoFApp.puzzleCategory = 0;
                    break;
            case 3: // German
                    WoFApp.language = "de";
                    WoFApp.languageIndex = 3;
					// German is the only language that selects puzzleCategory 1; the other four
					// use 0.
					WoFApp.puzzleCategory = 1;
                    break;
            case 4: // Spanish
                    WoFApp.language = "es";
                    WoFApp.languageIndex = 4;
					WoFApp.puzzleCategory = 0;
                    break;
            // Values outside 0..4 change none of the three fields.
            default:
                    break;
        }
    }

    public static String getLoadingText() {
        switch(WoFApp.languageIndex) {
            case 1:  return "Chargement..."; // French
            case 2:  return "Caricamento..."; // Italian
            case 3:  return "Laden..."; // German
            case 4:  return "Cargando..."; // Spanish
            // languageIndex 0, and any value not listed, falls back to the English label.
            default: return "Loading..."; // English
        }
    }
  
  public static void setStatus(String status) {
      if (status != null) {
          if (status.equals("true")) {
              WoFApp.moreGamesMode = 2;
              WoFApp.languageSelectable = false;
          } else {
              WoFApp.moreGamesMode = 1;
              WoFApp.moreGamesUrl = status;
          }
      } else {
          // Only a null status makes the language selectable again.
          WoFApp.moreGamesMode = 0;
          WoFApp.languageSelectable = true;
      }
  }
}

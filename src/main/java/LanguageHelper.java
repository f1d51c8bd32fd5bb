public final class LanguageHelper
{
    // Sets game language to one of the 5 language codes
    public static void setLanguage(int languageInt)
    {
        switch(languageInt) {
            case 0: // English
                    WoFApp.language = "en";
                    WoFApp.menuIndex = 0;
					WoFApp.cursorX = 0;
                    break;
            case 1: // French
                    WoFApp.language = "fr";
                    WoFApp.menuIndex = 1;
					WoFApp.cursorX = 0;
                    break;
            case 2: // Italian
                    WoFApp.language = "it";
                    WoFApp.menuIndex = 2;
					WoFApp.cursorX = 0;
                    break;
            case 3: // German
                    WoFApp.language = "de";
                    WoFApp.menuIndex = 3;
					WoFApp.cursorX = 1;
                    break;
            case 4: // Spanish
                    WoFApp.language = "es";
                    WoFApp.menuIndex = 4;
					WoFApp.cursorX = 0;
                    break;
            default:
                    break;
        }
    }

    public static String getLoadingText() {
        switch(WoFApp.menuIndex) {
            case 1:  return "Chargement..."; // French
            case 2:  return "Caricamento..."; // Italian
            case 3:  return "Laden..."; // German
            case 4:  return "Cargando..."; // Spanish
            default: return "Loading..."; // English
        }
    }
  
  public static void setStatus(String status) {
      if (status != null) {
          if (status.equals("true")) {
              WoFApp.selection = 2;
              WoFApp.soundOn = false;
          } else {
              WoFApp.selection = 1;
              WoFApp.moreGamesUrl = status;
          }
      } else {
          WoFApp.selection = 0;
          WoFApp.soundOn = true;
      }
  }
}

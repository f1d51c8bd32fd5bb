/*
 * Builds a character picture from up to three PNG layers chosen by the source Avatar's seedA,
 * seedB and seedC values. load decides which layers to fetch, and each load method maps seeds to a
 * resource path under /personas and keeps the image in its field. draw stacks skin, then hair,
 * then cloth at one top-left point, so later layers cover earlier ones.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarLayers {
  
  private Image hairLayer;
  private Image skinLayer;
  private Image clothLayer;
  
  public AvatarLayers(Avatar source, int layers) {
    load(source, layers);
  }
  
  public final void load(Avatar source, int layers) {
    // Cases 0 and 1 fall through into case 3, so they load hair, skin and cloth. Case 3 loads only
    // cloth, case 2 only hair, and any other value loads nothing and leaves the fields as they
    // were.
    switch (layers) {
      case 0:
      case 1:
        loadHair(source);
        loadSkin(source);
      case 3:
        loadCloth(source);
        break;
      case 2:
        loadHair(source);
        break;
      default:
        break;
    }
  }
  
  private void loadHair(Avatar source) {
    String file = "";
    // A seedB above 3 shifts the index by 3 into the second group of files. For example, seedA 1
    // with seedB 5 gives 4 and selects hairm2.png; a sum outside 0..5 matches no case.
    switch (source.seedA + (( source.seedB > 3 ) ? 3 : 0))
    {
    case 0: file = "/personas/hairf1.png"; break;
    case 1: file = "/personas/hairf2.png"; break;
    case 2: file = "/personas/hairf3.png"; break;
    case 3: file = "/personas/hairm1.png"; break;
    case 4: file = "/personas/hairm2.png"; break;
    case 5: file = "/personas/hairm3.png"; break;
    }
    // A load failure is swallowed, so the field keeps its earlier value, which is null on the
    // first load.
    try { hairLayer = Image.createImage(file); } catch (Exception ex) { }
  }
  
  private void loadCloth(Avatar source) {
    String file = "";
    switch (source.seedC + (( source.seedB > 3 ) ? 3 : 0))
    {

    case 0:file = "/personas/clothf1.png"; break;
    case 1:file = "/personas/clothf2.png"; break;
    case 2:file = "/personas/clothf3.png"; break;
    case 3:file = "/personas/clothm1.png"; break;
    case 4:file = "/personas/clothm2.png"; break;
    case 5:file = "/personas/clothm3.png"; break;

    }
    try { clothLayer = Image.createImage(file); } catch (Exception ex) { }
  }
  
  private void loadSkin(Avatar source) {
    String file = "";
    // Skin is indexed by seedB alone, 0..7, which is why the other layers test seedB > 3 to pick
    // their group.
    switch (source.seedB)
    {
    case 0: file = "/personas/skinf1.png"; break;
    case 1: file = "/personas/skinf2.png"; break;
    case 2: file = "/personas/skinf3.png"; break;
    case 3: file = "/personas/skinf4.png"; break;
    case 4: file = "/personas/skinm1.png"; break;
    case 5: file = "/personas/skinm2.png"; break;
    case 6: file = "/personas/skinm3.png"; break;
    case 7: file = "/personas/skinm4.png"; break;
    }
    try { skinLayer = Image.createImage(file); } catch (Exception ex) { }
  }
  
  public final void draw(Graphics g, int x, int y) {
    g.drawImage(skinLayer, x, y, Graphics.LEFT | Graphics.TOP);
    g.drawImage(hairLayer, x, y, Graphics.LEFT | Graphics.TOP);
    g.drawImage(clothLayer, x, y, Graphics.LEFT | Graphics.TOP);
  }
  
  public final int getHeight() {
    // Returns 0 when the skin layer was never loaded, as with layers 2 or 3.
    return skinLayer == null ? 0 : skinLayer.getHeight();
  }
}

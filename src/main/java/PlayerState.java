// Fade state of a wrapped sound player (PlayerWrapper); holds nothing yet.
public final class PlayerState {
}

package javax.microedition.media;

/**
 * A control of a player, obtained with Player.getControl.
 */
public interface Control {
}

/*
 * Christmas countdown widget: BaseSpirit set to CHRISTMAS, with its own log tag.
 */
package raltafen.widget.spiritofchristmas;

public class SpiritOfChristmasWidget extends BaseSpirit
{
    public SpiritOfChristmasWidget()
    {
        super();
        setCurrentCountdown(CountDowns.CHRISTMAS);
        TAG = "Spirit of Christmas";
    }
}

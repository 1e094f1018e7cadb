/*
 * New Year countdown widget: BaseSpirit set to NEW_YEAR, with its own tag.
 */
package raltafen.widget.spiritofchristmas;

public class SpiritOfNewYearWidget extends BaseSpirit
{
    public SpiritOfNewYearWidget()
    {
        super();
        setCurrentCountdown(CountDowns.NEW_YEAR);
        TAG = "Spirit of NewYear";
    }
}

package rhen.taxiandroid.system.log;

public final class DefaultTripHandler extends BaseTripHandler
{
    /**
     * Takes no arguments and passes null to the base constructor.
     */
    public DefaultTripHandler()
    {
        super(null);
    }
}

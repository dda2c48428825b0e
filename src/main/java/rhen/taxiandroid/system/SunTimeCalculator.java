/*
 * Computes sunrise and sunset instants for a latitude and longitude on the calendar day that a
 * Date falls on in a time zone. Both methods follow the same steps: an approximate day value t,
 * mean anomaly, true longitude, right ascension, declination, hour angle, then local mean time
 * shifted to UTC. That UTC time is added to midnight UTC of the chosen day. They return null when
 * cosH leaves range: above 1 for sunrise, outside -1..1 for sunset. No state is kept, and each
 * call builds its own Calendar.
 */
package rhen.taxiandroid.system;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Вычислитель времени заката/рассвета.
 */
public class SunTimeCalculator
{
    public Date computeSunrise(final double room_latitude, final double room_longitude,
                               final Date date,
                               final TimeZone timeZone)
    {
        final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(SunTimeCalculator.class);
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Year and day of year are read in timeZone, so the local calendar day selects the date.
        calendar.setTime(date);
        calendar.setTimeZone(timeZone);

        int year = calendar.get(Calendar.YEAR);
        final int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        // Converts degrees to hours at 15 degrees per hour, so longitude 30 gives 2.
        double longitudeHour = room_longitude / 15;

        int dayOfYear2 = dayOfYear;
        // t is the day of year plus a fraction of a day; with longitudeHour 2 it adds 4/24.
        double t = dayOfYear + ((6 - longitudeHour) / (24/*RISE*/));
        // 3. Calculate the Sun's mean anomaly
        double M = (0.9856 * t) - 3.289;
        // 4. Calculate the Sun's true longitude
        double L = M + (1.916 * Math.sin(M * (Math.PI/180))) + (0.020 * Math.sin(2 * M * (Math.PI/180))) + 282.634;
        // A single add or subtract of 360 folds L back into 0..360. For M 95.27, L is about 379.81
        // and becomes 19.81.
        if(L < 0)
        {
            L = L+360;
        }
        if(L > 360)
        {
            L = L-360;
        }
        // 5a. Calculate the Sun's right ascension
        double RA = Math.atan(0.91764 * Math.tan(L * (Math.PI/180)))*(180/Math.PI);
        // atan only returns -90..90, so RA is moved into the same 90-degree quadrant as L. For L
        // 200, atan gives about 18.47, Lquadrant is 180 and RAquadrant is 0, so RA becomes 198.47.
        double Lquadrant = (Math.floor(L/(90))) * 90;
        double RAquadrant = (Math.floor(RA/90)) * 90;
        RA = RA + (Lquadrant - RAquadrant);
        // 5c. Convert long to hours
        RA = RA/15;
        // 6. Calculate the Sun's declination
        double sinDec = 0.39782 * Math.sin(L * (Math.PI/180));
        double cosDec = Math.cos(Math.asin(sinDec));
        // 7a. Calculate the Sun's local hour angle
        double cosH = (-0.01454 - (sinDec * Math.sin(room_latitude * (Math.PI/180)))) / (cosDec * Math.cos(room_latitude * (Math.PI/180)));
        if(cosH > 1)
        {
            return null; // the sun never rises on this location (on the specified date)
        }
        // 7b. Finish calculating H and convert into hours
        double H = 360 - (Math.acos(cosH)*(180/Math.PI));
        H = H/15;
        // 8. Calculate local mean time of rising/setting
        double T = H + RA - (0.06571 * t) - 6.622;
        // 9. Adjust back to UTC
        double UT = T - longitudeHour;
        log.debug("calcCurrTheme CalcSunRise localMeanTime:"+(double)T+", longitudeHour:"+longitudeHour+", utcTime="+UT);
        // A negative UT belongs to the previous UTC day, so 24 is added and the day steps back:
        // -1.5 becomes 22.5 on dayOfYear - 1.
        if(UT < 0)
        {
            UT = UT + 24;
            dayOfYear2 = dayOfYear - 1;
        }
        // Above 24 only the hours wrap, and the day is not moved forward.
        if (UT > 24)
        {
            UT = UT - 24;
        }
        // Converts hours to milliseconds: UT 5.25 gives 18,900,000, well within int for 0..24
        // hours.
        int returnTime = (int) Math.floor(UT*60*60*1000);
        log.debug("calcCurrTheme CalcSunRise dayOfYear:"+dayOfYear2+", returnTime="+returnTime);

        // Rebuilds midnight UTC of the chosen day, then adds the UTC time.
        calendar.clear();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear2);
        calendar.add(Calendar.MILLISECOND, returnTime);
        return calendar.getTime();
    }

    public Date computeSunset(final double room_latitude, final double room_longitude,
                              final Date date,
                              final TimeZone timeZone)
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeZone(timeZone);
        calendar.setTime(date);

        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        final int year = calendar.get(Calendar.YEAR);

        double longitudeHour = room_longitude / 15;
        {
            // Same steps as computeSunrise, but t adds (18 - longitudeHour)/24 of a day.
            double t = dayOfYear + ((18 - longitudeHour) / 24);
            double M = (0.9856 * t) - 3.289;
            double L = M + (1.916 * Math.sin(M * (Math.PI / 180))) + (0.020 * Math.sin(2 * M * (Math.PI / 180))) + 282.634;
            if (L < 0)
            {
                L = L + 360;
            }
            if (L > 360)
            {
                L = L - 360;
            }
            double RA = Math.atan(0.91764 * Math.tan(L * (Math.PI / 180))) * (180 / Math.PI);
            double Lquadrant = (Math.floor(L / (90))) * 90;
            double RAquadrant = (Math.floor(RA / 90)) * 90;
            RA = RA + (Lquadrant - RAquadrant);
            RA = RA / 15;
            double sinDec = 0.39782 * Math.sin(L * (Math.PI / 180));
            double cosDec = Math.cos(Math.asin(sinDec));
            double cosH = (-0.01454 - (sinDec * Math.sin(room_latitude * (Math.PI / 180)))) / (cosDec * Math.cos(room_latitude * (Math.PI / 180)));
            if (cosH < -1 || cosH > 1)
            {
                return null; // the sun never sets (or never rises) on this location (on the specified date)
            }
            double H = Math.acos(cosH) * (180 / Math.PI);
            H = H / 15;
            double T = H + RA - (0.06571 * t) - 6.622;
            double UT = T - longitudeHour;
            // Only a negative UT is wrapped here, and dayOfYear stays unchanged.
            if (UT < 0)
            {
                UT = UT + 24;
            }
            int returnTime = (int) Math.floor(UT * 60 * 60 * 1000);
            calendar.clear();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
            calendar.add(Calendar.MILLISECOND, returnTime);
            return calendar.getTime();
        }
    }
}

/*
 * Loads the bundled regions and locations, keeps the favourites, the nearest locations and the
 * selection, and builds the days of tide, sun and moon data shown for a location. load must run
 * first: it fills regions and links each location to its region, and the other methods build on
 * that. getLocationData predicts a height for every minute of the range from the location's
 * constituents and finds highs and lows as turning points among those minutes. It then hands the
 * days to setSunAndMoon for twilight, rise, set and moon phase times. Every time it hands out is
 * wall-clock time labelled as UTC.
 */
package au.com.soltedex.tidetimesau.data;

import au.com.soltedex.tidetimesau.Application;

import com.google.gson.Gson;

import org.shredzone.commons.suncalc.MoonPhase;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * The regions and locations of the bundled data, the favourites, the nearest locations and the
 * selection. Heights are metres and distances kilometres; the multipliers convert them for display.
 */
public class Model {
    /**
     * Event.formatHeight multiplies each height in metres by this before formatting, so 1.0 leaves
     * metres as they are.
     */
    public static float HEIGHT_MULTIPLIER = 1.0f;
    public static float DISTANCE_MULTIPLIER = 1.0f;

    static final String DATA_FILE = "tide_locations.json";
    /**
     * Indexed by the moon event numbers stored in Day, so the order must stay new, first quarter,
     * full, last quarter.
     */
    private static final MoonPhase.Phase[] MOON_PHASES = {
        MoonPhase.Phase.NEW_MOON, MoonPhase.Phase.FIRST_QUARTER, MoonPhase.Phase.FULL_MOON, MoonPhase.Phase.LAST_QUARTER
    };

    public ArrayList<Region> regions = new ArrayList<>();
    public ArrayList<Location> favourites = new ArrayList<>();
    /**
     * Every location sorted by distance once onLocationChanged has run; empty before that.
     */
    public ArrayList<Location> nearestLocations = new ArrayList<>();

    public Region mSelectedRegion;
    public Location mSelectedLocation;
    public LocationData mSelectedLocationData;
    public Instant mSelectedLocationDataMaximumDate;
    public android.location.Location mLastKnownLocation;

    /**
     * Reads the bundled data, links each location to its region and turns the favourite ids into
     * locations, in the ids' order; an id that the data lacks is dropped.
     */
    public void load(List<String> favouriteIds) {
        // The asset is decoded as UTF-8 and parsed by Gson straight into an array of regions; a
        // read failure becomes an unchecked IllegalStateException, so a caller gets a runtime
        // exception rather than an empty model.
        try (Reader reader = new InputStreamReader(Application.getContext().getAssets().open(DATA_FILE), StandardCharsets.UTF_8)) {
            regions = new ArrayList<>(Arrays.asList(new Gson().fromJson(reader, Region[].class)));
        }
        catch (IOException ex) {
            throw new IllegalStateException(ex);
        }

        // Location.region is transient, so Gson leaves it unset; it is filled here after parsing.
        for (Region region : regions)
            for (Location location : region.locations)
                location.region = region;

        // The list is rebuilt from scratch; a repeated id in favouriteIds gives a repeated entry.
        favourites = new ArrayList<>();
        for (String id : favouriteIds)
            for (Location location : getAllLocations())
                if (location.id.equals(id))
                    favourites.add(location);
    }

    /**
     * A new list on each call, regions in data order and each region's locations in order, so
     * callers may reorder it without touching the regions.
     */
    public ArrayList<Location> getAllLocations() {
        ArrayList<Location> locations = new ArrayList<>();
        for (Region region : regions)
            locations.addAll(region.locations);
        return locations;
    }

    /**
     * Keeps the position and lists every location, nearest first, with its distance set.
     */
    public void onLocationChanged(android.location.Location location) {
        mLastKnownLocation = location;

        // distanceBetween writes metres into results[0]; the one array is reused for every
        // location.
        float[] results = new float[1];
        ArrayList<Location> locations = getAllLocations();
        for (Location l : locations) {
            android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), l.latitude, l.longitude, results);
            // Metres to kilometres, e.g. 12345 m gives 12.345 km; it is stored on the shared
            // Location, so every list holding it sees the new value.
            l.distance = results[0] / 1000.0f;
        }
        // Collections.sort is stable, so locations at equal distance keep the data's order.
        Collections.sort(locations, Comparator.comparingDouble(l -> l.distance));
        nearestLocations = locations;
    }

    /**
     * Days from yesterday to the day of maximumDate inclusive, or through a year from today when it
     * is null. Yesterday is there because the chart can centre no earlier than noon of its first page,
     * and Now must reach every time of today. Times are the device's wall-clock time labelled as UTC.
     */
    public LocationData getLocationData(Location location, Instant maximumDate) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate first = LocalDate.now(zone).minusDays(1);
        // maximumDate is a labelled instant, so its UTC date is the wall-clock date it stands for.
        LocalDate last = (maximumDate == null)
            ? first.plusYears(1)
            : LocalDateTime.ofInstant(maximumDate, ZoneOffset.UTC).toLocalDate();
        // Both ends count: from yesterday to three days ahead is 4 days between, plus 1 gives
        // dayCount 5.
        int dayCount = (int) ChronoUnit.DAYS.between(first, last) + 1;
        // The first midnight in epoch minutes on the labelled scale, that is, its wall-clock time
        // read as UTC.
        long firstMinute = first.atStartOfDay().toEpochSecond(ZoneOffset.UTC) / 60;

        // The height at each wall-clock minute from one before the first midnight to one after the
        // last, so that an event at either end can be told from its neighbours.
        int[] offsetMinutes = new int[dayCount];
        // One offset per day, taken at local noon, serves every minute of that day.
        for (int d = 0; d < dayCount; d++)
            offsetMinutes[d] = zone.getRules().getOffset(first.plusDays(d).atTime(12, 0)).getTotalSeconds() / 60;
        // Index 0 is the minute before the first midnight, index 1 the first midnight, and index k
        // the labelled minute firstMinute - 1 + k; with 2 days there are 2883 entries.
        double[] heights = new double[dayCount * 1440 + 3];
        for (int k = 0; k < heights.length; k++) {
            // Minute k belongs to day (k - 1) / 1440, clamped so that index 0 and the entries past
            // the last day use the nearest real day's offset.
            int d = Math.max(0, Math.min(dayCount - 1, (k - 1) / 1440));
            // Subtracting the offset turns a wall-clock minute into a true UTC minute; at offset
            // 600 (UTC+10), 10:00 wall-clock is 00:00 UTC. Dividing by 60 gives the hours since
            // the epoch that getHeight expects.
            heights[k] = location.getHeight((firstMinute - 1 + k - offsetMinutes[d]) / 60.0);
        }

        LocationData locationData = new LocationData();
        for (int d = 0; d < dayCount; d++) {
            Day day = new Day();
            day.date = Instant.ofEpochSecond((firstMinute + d * 1440L) * 60);
            day.heights = new float[1441];
            // 1441 values from midnight to midnight; the last value of day d is the same array
            // entry as the first value of day d + 1.
            for (int m = 0; m <= 1440; m++)
                day.heights[m] = (float) heights[1 + d * 1440 + m];
            locationData.days.add(day);
        }

        // Both start beyond any real height so that the first event sets them; if no event is
        // found they keep these extremes.
        locationData.minimumTideHeight = Float.MAX_VALUE;
        locationData.maximumTideHeight = -Float.MAX_VALUE;
        // Scans from the first midnight to the minute before the closing midnight; the padding
        // entries give each scanned minute both neighbours.
        for (int k = 1; k <= dayCount * 1440; k++) {
            String name;
            // A high needs a strict rise into the minute and no rise out of it, so a flat top of
            // two equal minutes is marked once, at its first minute; lows mirror this.
            if (heights[k - 1] < heights[k] && heights[k] >= heights[k + 1])
                name = "h";
            else if (heights[k - 1] > heights[k] && heights[k] <= heights[k + 1])
                name = "l";
            else
                continue;
            Event event = new Event(Instant.ofEpochSecond((firstMinute - 1 + k) * 60), name, (float) heights[k]);
            // A minute goes to the day of its wall-clock date: index 1440 is 23:59 of day 0 and
            // index 1441 is the midnight that opens day 1.
            locationData.days.get((k - 1) / 1440).events.add(event);
            // The range comes from the highs and lows only, not from every minute.
            locationData.minimumTideHeight = Math.min(locationData.minimumTideHeight, event.height);
            locationData.maximumTideHeight = Math.max(locationData.maximumTideHeight, event.height);
        }

        // A TimeZone with the same id, so the sun and moon library works in the device's zone.
        setSunAndMoon(location, locationData, TimeZone.getTimeZone(zone.getId()));

        return locationData;
    }

    /**
     * Fills each day's twilights, sun and moon rise and set times, and the moon phases on either
     * side of its midnight; the days must ascend, as getLocationData builds them, because the
     * phases are walked in one forward pass.
     */
    private static void setSunAndMoon(Location location, LocationData locationData, TimeZone timeZone) {
        // Every moon phase from a little before the first day to a little after the last, in order.
        List<Instant> phaseDates = new ArrayList<>();
        List<Integer> phases = new ArrayList<>();
        Instant first = locationData.days.get(0).date;
        // Quarter phases fall about a week apart, so ten days of margin on each side puts at least
        // one phase before the first midnight and one after the last, which the phase + 1 lookups
        // below rely on.
        Instant end = locationData.days.get(locationData.days.size() - 1).date.plus(10, ChronoUnit.DAYS);
        java.time.ZonedDateTime from = toZoned(first.minus(10, ChronoUnit.DAYS), timeZone);
        while (phaseDates.isEmpty() || phaseDates.get(phaseDates.size() - 1).isBefore(end)) {
            int nextPhase = -1;
            java.time.ZonedDateTime next = null;
            // Asks for the next time of each of the four phases from 'from' and keeps the
            // earliest; p is its index into MOON_PHASES.
            for (int p = 0; p < MOON_PHASES.length; p++) {
                java.time.ZonedDateTime time = MoonPhase.compute().on(from).phase(MOON_PHASES[p]).execute().getTime();
                if (next == null || time.isBefore(next)) {
                    next = time;
                    nextPhase = p;
                }
            }
            phaseDates.add(toLabelled(next));
            phases.add(nextPhase);
            // Starting an hour past the found phase keeps the same event from being found again.
            from = next.plusHours(1);
        }

        int phase = 0;
        for (Day day : locationData.days) {
            // The labelled midnight read as UTC gives the day's wall-clock date.
            LocalDate date = LocalDateTime.ofInstant(day.date, ZoneOffset.UTC).toLocalDate();

            // oneDay limits each search to that date, so a rise or set that does not happen on it
            // comes back null, and toLabelled keeps it null.
            SunTimes astronomical = getSunTimes(location, date, timeZone, SunTimes.Twilight.ASTRONOMICAL);
            day.morningAstronomicalTwilight = toLabelled(astronomical.getRise());
            day.eveningAstronomicalTwilight = toLabelled(astronomical.getSet());
            SunTimes nautical = getSunTimes(location, date, timeZone, SunTimes.Twilight.NAUTICAL);
            day.morningNauticalTwilight = toLabelled(nautical.getRise());
            day.eveningNauticalTwilight = toLabelled(nautical.getSet());
            SunTimes civil = getSunTimes(location, date, timeZone, SunTimes.Twilight.CIVIL);
            day.morningTwilight = toLabelled(civil.getRise());
            day.eveningTwilight = toLabelled(civil.getSet());
            SunTimes visual = getSunTimes(location, date, timeZone, SunTimes.Twilight.VISUAL);
            day.sunrise = toLabelled(visual.getRise());
            day.sunset = toLabelled(visual.getSet());

            MoonTimes moonTimes = MoonTimes.compute().on(date.getYear(), date.getMonthValue(), date.getDayOfMonth())
                .timezone(timeZone).at(location.latitude, location.longitude).oneDay().execute();
            day.moonrise = toLabelled(moonTimes.getRise());
            day.moonset = toLabelled(moonTimes.getSet());

            // The pointer only moves forward; afterwards phaseDates[phase] is the last phase
            // before the day's midnight and phaseDates[phase + 1] the first at or after it. For
            // example, with phases two days before and five days after midnight, those two become
            // previous and next.
            while (phaseDates.get(phase + 1).isBefore(day.date))
                phase++;
            day.previousMoonEvent = phases.get(phase);
            day.previousMoonDate = phaseDates.get(phase);
            day.nextMoonEvent = phases.get(phase + 1);
            day.nextMoonDate = phaseDates.get(phase + 1);
        }
    }

    private static SunTimes getSunTimes(Location location, LocalDate date, TimeZone timeZone, SunTimes.Twilight twilight) {
        return SunTimes.compute().on(date.getYear(), date.getMonthValue(), date.getDayOfMonth())
            .timezone(timeZone).at(location.latitude, location.longitude).twilight(twilight).oneDay().execute();
    }

    private static java.time.ZonedDateTime toZoned(Instant labelled, TimeZone timeZone) {
        // Reads a labelled instant as wall-clock time in timeZone and so turns it back into a real
        // zoned time for the library, which uses java.time while the rest of the code uses the
        // ThreeTen backport.
        return java.time.LocalDateTime.ofEpochSecond(labelled.getEpochSecond(), 0, java.time.ZoneOffset.UTC).atZone(timeZone.toZoneId());
    }

    /**
     * The wall-clock time of a zoned time, labelled as UTC; null stays null.
     */
    private static Instant toLabelled(java.time.ZonedDateTime time) {
        // Keeps the wall-clock fields and drops the zone, e.g. 06:12 at +10:00 becomes 06:12Z.
        return (time == null) ? null : Instant.ofEpochSecond(time.toLocalDateTime().toEpochSecond(java.time.ZoneOffset.UTC));
    }
}

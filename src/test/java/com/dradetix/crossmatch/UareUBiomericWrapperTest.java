/*
 * Checks fingerprint matching through the wrapper: two candidates are enrolled from ANSI 378
 * templates that Host.template makes of striped test images, and a probe is extracted from a
 * grayscale copy of another image. fingerMatcher must return the candidate whose image has the
 * same stripe width, or null when none matches. importFmdTemplate must return null for a
 * three-byte array.
 */
package com.dradetix.crossmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.digitalpersona.uareu.Fmd;
import com.fleettech.neurotecfleet.CandidateFingerScore;
import com.fleettech.neurotecfleet.NueroFleetUtil;
import com.selvelin.host.Host;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UareUBiomericWrapperTest {

    private final UareUBiomericWrapper wrapper = new UareUBiomericWrapper();

    private Fmd extract(Bitmap finger) {
        // 64 by 64 bytes, one gray byte per pixel of a Host.finger image.
        ByteBuffer gray = ByteBuffer.allocate(64 * 64);
        NueroFleetUtil.toGrayscale(finger, gray);
        return wrapper.extractFmdTemplate(gray.array(), 64, 64);
    }

    private CandidateFingerScore enrolled(String id, Bitmap finger) throws Exception {
        return new CandidateFingerScore(id, wrapper.importFmdTemplate(Host.template(finger),
                Fmd.Format.ANSI_378_2004, Fmd.Format.ANSI_378_2004));
    }

    @Test
    public void findsTheCandidateEnrolledWithTheSameFingerAndNoneForAnother() throws Exception {
        List<CandidateFingerScore> candidates = List.of(enrolled("1", Host.finger(32)), enrolled("2", Host.finger(4)));
        // Stripe width 4 matches candidate "2"; width 8 matches neither enrolled finger, so the
        // result is null.
        assertEquals("2", wrapper.fingerMatcher(candidates, extract(Host.finger(4))).get_id());
        assertNull(wrapper.fingerMatcher(candidates, extract(Host.finger(8))));
        assertNull(wrapper.importFmdTemplate(new byte[] {1, 2, 3}, Fmd.Format.ANSI_378_2004, Fmd.Format.ANSI_378_2004));
    }
}

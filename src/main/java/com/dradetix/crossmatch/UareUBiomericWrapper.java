/*
 * Wraps the UareU SDK's global engine and importer to build, convert and compare fingerprint
 * templates. extractFmdTemplate turns a raw image into an ANSI 378 template, importFmdTemplate
 * converts stored template bytes from one format to another, and fingerMatcher compares a probe
 * template with templates built from a candidate list. Each method catches UareUException, logs it
 * and returns null instead of throwing, so callers must check for null.
 */
package com.dradetix.crossmatch;

import android.util.Log;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Importer;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.fleettech.neurotecfleet.CandidateFingerScore;
import com.fleettech.neurotecfleet.NueroFleetUtil;

import java.util.List;

public class UareUBiomericWrapper {
    private static final String TAG = UareUBiomericWrapper.class
            .getSimpleName();

    public UareUBiomericWrapper() {
    }


    /**
     * Returns null when CreateFmd throws; width and height go straight to the engine along with
     * rawFingerData.
     */
    public Fmd extractFmdTemplate(byte[] rawFingerData, int width,
                                  int height) {
        Fmd fmdTemplate = null;

        try {

            Engine engine = UareUGlobal.GetEngine();
            // Extract the finger template in the ANSI 378 fmd format to be used for crossmatch.
            fmdTemplate = engine.CreateFmd(rawFingerData, width, height,
                    500, 5, 18, Fmd.Format.ANSI_378_2004);


        } catch (UareUException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return fmdTemplate;

    }

    /**
     * Returns null if ImportFmd throws; the caller chooses both the source and the target format.
     */
    public Fmd importFmdTemplate(byte[] template, Fmd.Format src_format, Fmd.Format target_format) {
        Fmd ansiTemplate = null;
        try {
            Importer importer = UareUGlobal.GetImporter();

            //Import the Fmd as an ansi fmd template to be used for crossmatch matching.
            ansiTemplate = importer.ImportFmd(template,
                    src_format, target_format);


        } catch (UareUException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return ansiTemplate;
    }

    /**
     * Scans candidates in order and returns the first whose comparison score is under the
     * threshold, so later candidates are never compared; returns null when none pass or the engine
     * throws. fingerDataSet.get(i) is paired with fingerCorpus[i], so candidateTemplate must keep
     * the list's order.
     */
    public CandidateFingerScore fingerMatcher(List<CandidateFingerScore> fingerDataSet, Fmd template) {
        CandidateFingerScore matchedCandidate = null;
        Engine engine = UareUGlobal.GetEngine();
        Fmd[] fingerCorpus = NueroFleetUtil.candidateTemplate(fingerDataSet);
        try {

            int iMaxMatchScore = 21474; // Comparison scores below this value count as a match.
            Log.i(TAG, "fingerMatcher - candidates " + fingerCorpus.length + " candidate size " + fingerDataSet.size());
            Log.i(TAG, "fmd xteristics :" + template.getResolution());

            int candidateCounter = 0;
            for (Fmd candidate : fingerCorpus) {
               if (engine.Compare(candidate, 0, template, 0) < iMaxMatchScore) {

                    matchedCandidate = fingerDataSet.get(candidateCounter);
                    return matchedCandidate;
                }
                candidateCounter++;
            }

        } catch (UareUException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return matchedCandidate;
    }
}

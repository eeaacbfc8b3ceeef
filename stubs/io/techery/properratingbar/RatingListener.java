// Stand-in for ProperRatingBar's RatingListener (a view library not served by any registry): told
// when the user picks a rating.
package io.techery.properratingbar;

public interface RatingListener {

    void onRatePicked(ProperRatingBar ratingBar);
}

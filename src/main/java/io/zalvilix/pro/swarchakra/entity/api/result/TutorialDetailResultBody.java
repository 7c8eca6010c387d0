/*
 * Empty class with no fields or methods; it carries no data.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

public class TutorialDetailResultBody {
}

#!/usr/bin/env bash
# Stand-in media written for this project: makes the placeholder files that stubs/data/*.json point
# at (http://media.vidplay.test/media/<file>) into stubs/data/media/, with Debian's ffmpeg. Files that exist are kept,
# so running it again only makes what is missing.
#   png  thumbnails and category icons, one solid colour each
#   webm spectrum themes (VP9) and lyrical themes (VP8), 720x1280 with alpha, a moving bar on a
#        transparent background, 3 s
#   mp4  preview and status clips (h264 + aac), 360x640, 3 s
#   mp3  songs, 4 s sine tones
set -euo pipefail

out="$(cd "$(dirname "$0")" && pwd)/data/media"
mkdir -p "$out"

# run FILE ffmpeg-arguments...: writes FILE unless it exists (via a temporary name of this run, so an
# interrupted or concurrent run leaves no half-written file behind)
run() {
    local file="$out/$1"
    shift
    [ -e "$file" ] && return 0
    local part="${file%.*}.part$$.${file##*.}"
    ffmpeg -v error -nostdin -y "$@" "$part"
    mv "$part" "$file"
}

png() { # NAME COLOUR
    run "$1.png" -f lavfi -i "color=c=$2:s=180x320" -frames:v 1
}

# the theme: a translucent bar of COLOUR moving over a fully transparent frame
theme_input=(-f lavfi -i "color=c=black@0.0:s=720x1280:r=15:d=3,format=yuva420p")
spectrum() { # NAME COLOUR
    run "$1.webm" "${theme_input[@]}" -f lavfi -i "color=c=$2@0.85:s=120x480:r=15:d=3,format=yuva420p" \
        -filter_complex "[0][1]overlay=x='mod(t*300,600)':y=400:format=yuv420" \
        -c:v libvpx-vp9 -pix_fmt yuva420p -b:v 200k -deadline realtime -cpu-used 8
}
lyrical() { # NAME COLOUR
    run "$1.webm" "${theme_input[@]}" -f lavfi -i "color=c=$2@0.85:s=600x90:r=15:d=3,format=yuva420p" \
        -filter_complex "[0][1]overlay=x=60:y='1100-mod(t*300,900)':format=yuv420" \
        -c:v libvpx -pix_fmt yuva420p -auto-alt-ref 0 -b:v 200k -deadline realtime -cpu-used 8
}

clip() { # NAME COLOUR TONE_HZ
    run "$1.mp4" -f lavfi -i "color=c=$2:s=360x640:r=15:d=3" -f lavfi -i "sine=frequency=$3:duration=3" \
        -c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a aac -b:a 64k -shortest -movflags +faststart
}

song() { # NAME TONE_HZ
    run "$1.mp3" -f lavfi -i "sine=frequency=$2:duration=4" -c:a libmp3lame -b:a 64k
}

# video items: thumbnail, preview clip and (for themes) the overlay, in one colour each
video() { # KIND NAME COLOUR TONE_HZ
    png "$2" "$3"
    clip "$2" "$3" "$4"
    case "$1" in
        spectrum) spectrum "$2" "$3" ;;
        lyrical) lyrical "$2" "$3" ;;
    esac
}

png song 0x9c27b0
png cat_love 0xe91e63
png cat_birthday 0xff9800
png cat_bass 0x3f51b5
png cat_festival 0x4caf50

song love_melody_1 440
song love_melody_2 494
song love_melody_3 523
song sad_melody_1 330
song sad_melody_2 294

video spectrum spectrum_love_1 0xff4081 440
video spectrum spectrum_love_2 0xf50057 494
video spectrum spectrum_birthday_1 0xffab40 523
video spectrum spectrum_birthday_2 0xffd740 587
video spectrum spectrum_bass_1 0x536dfe 110
video spectrum spectrum_bass_2 0x448aff 131

video lyrical lyrical_love_1 0xff80ab 392
video lyrical lyrical_love_2 0xea80fc 349
video lyrical lyrical_festival_1 0x69f0ae 659
video lyrical lyrical_festival_2 0xb2ff59 698

video status status_trending_1 0x00bcd4 440
video status status_trending_2 0x009688 494
video status status_love_1 0xe91e63 523
video status status_love_2 0xc2185b 587
video status status_morning_1 0xffeb3b 659
video status status_morning_2 0xfbc02d 698
video status status_hindi_1 0xff5722 784
video status status_hindi_2 0xe64a19 880
video status status_english_1 0x2196f3 330
video status status_english_2 0x1976d2 349

# the terms and privacy pages that the app's links open
for page in terms privacy; do
  echo "<html><body><h1>$page</h1><p>Placeholder $page page of the stub server.</p></body></html>" > "$out/$page.html"
done

echo "media ready in $out"

#!/bin/sh
# Plain stand-in for the touch panel's device control command (the device's own script that
# recalibrates the touch screen, sets the clock, reboots and powers off the panel).
# It replaces that command for runs and tests on a PC: it does none of these things, it only
# appends each request (e.g. "reboot 10", "poweroff 10", "recalibrate", "setdate MMddHHmmyyyy.ss")
# with a time stamp to the file $TPDEVCTRL_LOG (default /tmp/tpdevctrl.log).
# Point the setting DEVICE_CTRL_CMD in the settings file (Setup, /etc/tp-device.conf or the file
# named by the system property tp.device.conf) at this script.
LOG="${TPDEVCTRL_LOG:-/tmp/tpdevctrl.log}"
echo "$(date '+%Y-%m-%d %H:%M:%S') $*" >> "$LOG"
